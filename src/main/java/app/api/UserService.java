/*
 * Declares the Retrofit endpoints the app uses to reach its backend for accounts, profiles, social
 * links, waves, play statistics, discovery and uploads. Each method only describes a request, and
 * Retrofit builds the implementation at runtime. The methods return RxJava 1 Observables, which
 * are cold, so nothing is sent until a caller subscribes. Every reply is wrapped in HttpResult,
 * whose type argument is the payload: Object where no payload is read, and Page for the paged
 * lists driven by current and size. The interface holds no state and enforces no order between
 * calls.
 */
package app.api;

import com.britenix.ekou.common.response.ActivityBean;
import com.britenix.ekou.common.response.AliyunOssToken;
import com.britenix.ekou.common.response.AwardItemList;
import com.britenix.ekou.common.response.DurationRank;
import com.britenix.ekou.common.response.DurationRecord;
import com.britenix.ekou.common.response.DurationSummary;
import com.britenix.ekou.common.response.FindingUserResultBean;
import com.britenix.ekou.common.response.FirmwareResultBean;
import com.britenix.ekou.common.response.HeartRank;
import com.britenix.ekou.common.response.HeartRecord;
import com.britenix.ekou.common.response.HeartSummary;
import com.britenix.ekou.common.response.HttpResult;
import com.britenix.ekou.common.response.InterstitialBean;
import com.britenix.ekou.common.response.MyVisitorBean;
import com.britenix.ekou.common.response.Page;
import com.britenix.ekou.common.response.PlayUrlBean;
import com.britenix.ekou.common.response.RankWaveDataBean;
import com.britenix.ekou.common.response.RelationUserBean;
import com.britenix.ekou.common.response.SafeRandomResponseBean;
import com.britenix.ekou.common.response.SearchUserBean;
import com.britenix.ekou.common.response.UserBlockActionResult;
import com.britenix.ekou.common.response.UserNoticeBean;
import com.britenix.ekou.common.response.UserProfileBean;
import com.britenix.ekou.common.response.UserTokenBean;
import com.britenix.ekou.common.response.UserWaveDataBean;

import java.util.List;

import rx.Observable;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Methods marked FormUrlEncoded send their Field values as an application/x-www-form-urlencoded
 * body, and Retrofit rejects a Field on a method without that mark. Numbers and booleans are sent
 * in their string form, so setHeight(170) posts height=170 and likeWave(id, false) posts
 * like=false. Page arguments are declared as long in some methods and int in others, but both
 * become the same decimal text, so getFans(1, 20) requests current=1&size=20. Path values are
 * URL-encoded into their segment, and a null Path value makes Retrofit throw, while null Query or
 * Field values are left out. Paths without a leading slash resolve against the base URL's own
 * path, while slash-prefixed ones such as the fan, following, visitor and finding paths resolve
 * against the host root. Two user identifiers appear: userId for following, waves and visit
 * profiles, and loveId for the blacklist, accusations and remote games.
 */
public interface UserService {

    /**
     * 注销账号
     */
    @FormUrlEncoded
    @POST("system/user/unregister")
    Observable<HttpResult<Object>> unregister(@Field("areaCode") int areaCode, @Field("mobile") String mobile, @Field("smsCode") String smsCode);

    /**
     * 修改完整用户资料
     */
    @FormUrlEncoded
    @POST("system/user/profile")
    Observable<HttpResult<Object>> updateProfile(
            @Field("avatar") String avatar,
            @Field("nickname") String nickname,
            @Field("type") int type,
            @Field("height") int height
    );

    /**
     * 设置昵称
     */
    @FormUrlEncoded
    @POST("system/user/nickname")
    Observable<HttpResult<Object>> setNickname(@Field("nickname") String nickname);

    /**
     * 添加用户到黑名单
     *
     * @param loveId 用户唯一Id
     */
    @POST("system/user/blacklist/love_id/{loveId}")
    Observable<HttpResult<Object>> addToBlacklist(@Path("loveId") String loveId);

    /**
     * 从黑名单里面删除用户
     *
     * @param loveId 用户唯一Id
     */
    @DELETE("system/user/blacklist/love_id/{loveId}")
    Observable<HttpResult<Object>> removeFromBlacklist(@Path("loveId") String loveId);

    /**
     * 关注用户
     *
     * @param userId 关注用户的Id
     */
    @POST("system/user/follow/{userId}")
    Observable<HttpResult<Object>> followUser(@Path("userId") String userId);

    /**
     * 取消关注
     *
     * @param userId 取消关注用户的Id
     */
    @DELETE("system/user/follow/{userId}")
    Observable<HttpResult<Object>> unfollowUser(@Path("userId") String userId);

    /**
     * 登录
     *
     * @param mobile     手机号
     * @param password   密码
     * @param grant_type 登录方式
     */
    @FormUrlEncoded
    @POST("auth/oauth/token")
    Observable<HttpResult<UserTokenBean>> login(
            @Field("username") String mobile,
            @Field("password") String password,
            @Field("grant_type") String grant_type
    );

    /**
     * 更新用户常用地址信息
     */
    @FormUrlEncoded
    @POST("system/user/address")
    Observable<HttpResult<Object>> setAddress(@Field("address") String address);

    /**
     * 获取用户资料
     */
    @GET("system/user/profile")
    Observable<HttpResult<UserProfileBean>> getProfile();

    /**
     * 根据设备SN获取播放渠道Id
     */
    @FormUrlEncoded
    @POST("system/play/channel")
    Observable<HttpResult<PlayUrlBean>> getPlayChannel(@Field("deviceSn") String deviceSn);

    /**
     * 安全解密校验
     *
     * @param encrypt   信息解码码
     * @param random    随机码
     * @param randomKey 随机码秘钥
     */
    @FormUrlEncoded
    @POST("system/safe/decrypt")
    Observable<HttpResult<Boolean>> decryptSafely(
            @Field("deviceSn") String deviceSn,
            @Field("encrypt") String encrypt,
            @Field("random") String random,
            @Field("randomKey") String randomKey
    );

    /**
     * 获取安全验证随机码等信息
     */
    @GET("system/safe/random")
    Observable<HttpResult<SafeRandomResponseBean>> getSafeRandom();

    /**
     * 创建网络波
     */
    @FormUrlEncoded
    @POST("system/play/wave")
    Observable<HttpResult<Object>> publishWave(
            @Field("ossPath") String ossPath,
            @Field("waveData") String waveData,
            @Field("tag") Integer tag,
            @Field("duration") Integer duration,
            @Field("model") String model
    );

    /**
     * 发布网络波
     */
    @FormUrlEncoded
    @POST("system/play/wave/publish")
    Observable<HttpResult<Object>> publishWaveById(@Field("userWaveId") String userWaveId);

    /**
     * 增加网络波计数
     */
    @FormUrlEncoded
    @POST("system/play/wave/count")
    Observable<HttpResult<Object>> increaseWaveCount(@Field("userWaveId") String userWaveId);

    /**
     * 删除网络波
     */
    @HTTP(hasBody = true, method = "DELETE", path = "system/play/wave")
    Observable<HttpResult<Object>> deleteWave(@Query("userWaveId") String userWaveId);

    /**
     * 上报用户设备信息
     */
    @FormUrlEncoded
    @POST("system/user/device")
    Observable<HttpResult<Object>> registerDevice(
            @Field("model") String model,
            @Field("deviceSn") String deviceSn,
            @Field("software") String software,
            @Field("hardware") String hardware);

    /**
     * 检测当前设备固件版本
     */
    @GET("system/firmware")
    Observable<HttpResult<FirmwareResultBean>> getFirmware(
            @Query("type") int type,
            @Query("model") String model,
            @Query("currentVersion") String currentVersion
    );

    /**
     * 获取系统属性
     */
    @GET("system/property")
    Observable<HttpResult<String>> getProperty(
            @Query("property") String property,
            @Query("platform") int platform,
            @Query("defValue") String defValue
    );

    /**
     * 设置个性化tag
     */
    @FormUrlEncoded
    @POST("system/user/love_type")
    Observable<HttpResult<Object>> setLoveType(@Field("type") int type);

    /**
     * 设置身高
     */
    @FormUrlEncoded
    @POST("system/user/height")
    Observable<HttpResult<Object>> setHeight(@Field("height") int height);

    /**
     * 设置体重
     */
    @FormUrlEncoded
    @POST("system/user/weight")
    Observable<HttpResult<Object>> setWeight(@Field("weight") int weight);

    /**
     * 获取短信验证码
     *
     * @param mobile 手机号
     */
    @GET("system/user/sms/code")
    Observable<HttpResult<Object>> getSmsCode(
            @Query("areaCode") int areaCode,
            @Query("mobile") String mobile,
            @Query("type") int type
    );

    /**
     * 设置个性签名
     */
    @FormUrlEncoded
    @POST("system/user/signature")
    Observable<HttpResult<Object>> setSignature(@Field("signature") String signature);

    /**
     * 设置生日
     */
    @FormUrlEncoded
    @POST("system/user/birthday")
    Observable<HttpResult<Object>> setBirthday(@Field("birthday") String birthday);

    /**
     * 修改手机号
     *
     */
    @FormUrlEncoded
    @POST("system/user/mobile/change")
    Observable<HttpResult<Object>> changeMobile(
            @Field("oldAreaCode") int oldAreaCode,
            @Field("oldMobile") String oldMobile,
            @Field("oldMobileSmsCode") String oldMobileSmsCode,
            @Field("newAreaCode") int newAreaCode,
            @Field("newMobile") String newMobile,
            @Field("newMobileSmsCode") String newMobileSmsCode
    );


    /**
     * 使用手机号注册账号
     */
    @FormUrlEncoded
    @POST("system/user/register/mobile")
    Observable<HttpResult<Object>> registerByMobile(
            @Field("areaCode") int areaCode,
            @Field("username") String mobile,
            @Field("password") String password,
            @Field("code") String code
    );

    /**
     * 通过手机验证码重置密码
     *
     */
    @FormUrlEncoded
    @POST("system/user/password/reset/mobile")
    Observable<HttpResult<Object>> resetPasswordByMobile(
            @Field("mobile") String mobile,
            @Field("password") String password,
            @Field("code") String code
    );

    /**
     * 举报用户
     *
     * @param userLoveId      被举报用户的唯一Id
     * @param reason          举报理由
     * @param screen0 ~ screen2 举报证据图片资源
     */
    @FormUrlEncoded
    @POST("system/accusation")
    Observable<HttpResult<Object>> reportAccusation(
            @Field("userLoveId") String userLoveId,
            @Field("reason") int reason,
            @Field("screenshot0") String screen0,
            @Field("screenshot1") String screen1,
            @Field("screenshot2") String screen2
    );

    /**
     * 获取所有的黑名单操作记录
     */
    @GET("system/accusation/action_block")
    Observable<HttpResult<List<UserBlockActionResult>>> getActionBlockList();

    /**
     * 获取指定操作的封禁结果
     *
     * @param action 黑名单枚举
     */
    @GET("system/accusation/action_block/{action}")
    Observable<HttpResult<UserBlockActionResult>> getBlockActionResult(@Path("action") int action);


    /**
     * 获取用户获奖记录
     *
     * @param awardName 获奖类型名称
     */
    @GET("system/award/{awardName}")
    Observable<HttpResult<List<AwardItemList>>> getAward(@Path("awardName") String awardName);

    /**
     * 获取粉丝列表
     */
    @GET("/system/user/fans")
    Observable<HttpResult<Page<RelationUserBean>>> getFans(
            @Query("current") long current,
            @Query("size") long size
    );

    /**
     * 获取关注列表
     */
    @GET("/system/user/following")
    Observable<HttpResult<Page<RelationUserBean>>> getFollowing(
            @Query("current") long current,
            @Query("size") long size
    );

    /**
     * 获取用户的访客列表
     *
     */
    @GET("/system/user/visitor")
    Observable<HttpResult<Page<MyVisitorBean>>> getVisitors(
            @Query("current") int current,
            @Query("size") int size
    );

    /**
     * 获取用户通知
     */
    @GET("system/user/notice")
    Observable<HttpResult<Page<UserNoticeBean>>> getNotices(
            @Query("current") long current,
            @Query("size") long size
    );

    /**
     * 获取活动列表
     */
    @GET("system/activity")
    Observable<HttpResult<Page<ActivityBean>>> getActivities(
            @Query("current") int current,
            @Query("size") int size,
            @Query("type") int type
    );

    /**
     * 获取启动页插屏
     */
    @GET("system/interstitial")
    Observable<HttpResult<List<InterstitialBean>>> getInterstitials();




    /////---play----/////

    /**
     * 获取IM用户签名
     */
    @GET("system/im/usersig")
    Observable<HttpResult<String>> getImUserSig();

    /**
     * 获取网络波数据
     */
    @GET("system/play/wave/{userId}")
    Observable<HttpResult<Page<UserWaveDataBean>>> getUserWaves(
            @Path("userId") String userId,
            @Query("current") long current,
            @Query("size") int size
    );

    /**
     * 获取网络波排行
     */
    @GET("system/play/wave/rank")
    Observable<HttpResult<Page<RankWaveDataBean>>> getWaveRank(
            @Query("current") long current,
            @Query("size") int size
    );

    /**
     * 获取收藏的网络波数据
     */
    @GET("system/play/wave/fav")
    Observable<HttpResult<Page<RankWaveDataBean>>> getFavWaves(
            @Query("current") long current,
            @Query("size") int size
    );

    /**
     * 数据显示-获取兴奋心率总览
     */
    @GET("system/play/summary/heart")
    Observable<HttpResult<HeartSummary>> getHeartSummary();

    /**
     * 数据显示-时长排行榜
     *
     * @param model toyModel
     */
    @GET("system/play/rank/duration")
    Observable<HttpResult<List<DurationRank>>> getDurationRank(@Query("model") String model);

    /**
     * 点赞或取消点赞的网络波数据
     */
    @FormUrlEncoded
    @POST("system/play/wave/like")
    Observable<HttpResult<Object>> likeWave(@Field("userWaveId") String userWaveId, @Field("like") boolean like);

    /**
     * 收藏或取消收藏的网络波数据
     */
    @FormUrlEncoded
    @POST("system/play/wave/fav")
    Observable<HttpResult<Object>> favoriteWave(@Field("userWaveId") String userWaveId, @Field("fav") boolean fav);

    /**
     * 数据显示-时长历史记录
     *
     * @param model toyModel
     */
    @GET("system/play/history/duration/page")
    Observable<HttpResult<Page<DurationRecord>>> getDurationHistory(
            @Query("model") String model,
            @Query("current") long current,
            @Query("size") long size
    );

    /**
     * 数据显示-获取时长总览
     */
    @GET("system/play/summary/duration")
    Observable<HttpResult<DurationSummary>> getDurationSummary();

    /**
     * 数据显示-心率历史记录
     */
    @GET("system/play/history/heart/page")
    Observable<HttpResult<Page<HeartRecord>>> getHeartHistory(
            @Query("current") long current,
            @Query("size") long size
    );

    /**
     * 数据显示-心率排行榜
     */
    @GET("system/play/rank/heart")
    Observable<HttpResult<List<HeartRank>>> getHeartRank();

    /**
     * 上报远程游戏记录
     *
     * @param playerLoveId     播放者Id
     * @param controllerLoveId 控制者Id
     * @param channelId        渠道Id
     * @param touchTime        触摸时间
     * @param heartIndex       心率
     * @param startTime        开始时间
     * @param emoji            Emoji表情ID
     * @param score            得分
     * @param duration         播放时间
     * @param model            当前使用的toy_model
     */
    @FormUrlEncoded
    @POST("system/play/remote/game")
    Observable<HttpResult<Object>> sendRemoteGame(
            @Field("playerLoveId") String playerLoveId,
            @Field("controllerLoveId") String controllerLoveId,
            @Field("channelId") String channelId,
            @Field("touchTime") int touchTime,
            @Field("heartIndex") int heartIndex,
            @Field("startTime") long startTime,
            @Field("emoji") int emoji,
            @Field("score") int score,
            @Field("duration") int duration,
            @Field("model") String model
    );

    /**
     * 搜索用户
     */
    @GET("system/user/search/{keyWord}")
    Observable<HttpResult<List<SearchUserBean>>> searchUser(@Path("keyWord") String keyWord);

    /**
     * 展露自身
     */
    @FormUrlEncoded
    @POST("/system/finding")
    Observable<HttpResult<Object>> postFinding(@Field("mood") int mood, @Field("hasToy") boolean hasToy);

    /**
     * 获取被发现用户
     */
    @GET("/system/finding")
    Observable<HttpResult<FindingUserResultBean>> getFinding();

    /**
     * 获取被发现用户的倒计时
     */
    @GET("/system/finding/countdown")
    Observable<HttpResult<Long>> getFindingCountdown();

    /**
     * Fetches the profile found under the visit path for the given userId, reusing the
     * UserProfileBean type that getProfile returns for the signed-in user. The userId goes into
     * the middle of the path, so userId "42" gives GET system/user/42/visit/profile. It takes a
     * userId rather than a loveId; for a loveId, getUserLoveProfile is the matching call.
     */
    @GET("system/user/{userId}/visit/profile")
    Observable<HttpResult<UserProfileBean>> getVisitProfile(@Path("userId") String userId);


    /**
     * Posts one gallery entry as two form fields, a slot number and an image URL, for example
     * slot=1 plus the URL text. Only the URL string is sent, so the image itself has to be stored
     * before this call. The slot number is the key that deleteGalleryImage later uses to remove
     * the entry.
     */
    @FormUrlEncoded
    @POST("system/user/gallery")
    Observable<HttpResult<Object>> addGalleryImage(
            @Field("slot") int slot,
            @Field("imageUrl") String imageUrl
    );

    /**
     * Removes the gallery entry in a slot by putting the slot number into the path, so slot 2
     * becomes DELETE system/user/gallery/2 with no request body. The caller passes the same slot
     * number that was given to addGalleryImage.
     */
    @DELETE("system/user/gallery/{slot}")
    Observable<HttpResult<Object>> deleteGalleryImage(@Path("slot") int slot);


    /**
     * Fetches an object-storage token bean and takes no arguments. The token comes back as the
     * HttpResult payload. No other method here takes it, since storage locations are passed to
     * other calls as plain strings: ossPath in publishWave, imageUrl in addGalleryImage and path
     * in setVoiceIntro.
     */
    @GET("system/oss/user/token")
    Observable<HttpResult<AliyunOssToken>> getOssToken();

    /**
     * Looks up a profile by loveId rather than userId and returns the same UserProfileBean as
     * getVisitProfile. Its path starts with system/user_love_id instead of the system/user prefix
     * used elsewhere, so loveId "abc" gives GET system/user_love_id/abc/profile.
     */
    @GET("system/user_love_id/{userLoveId}/profile")
    Observable<HttpResult<UserProfileBean>> getUserLoveProfile(@Path("userLoveId")String userLoveId);


    /**
     * Returns the number of unread notices as a boxed Long payload, separate from the paged list
     * that getNotices fetches. Because the payload is a Long object rather than a long, a caller
     * that unboxes it directly gets a NullPointerException whenever it is null.
     */
    @GET("system/user/notice/unread_count")
    Observable<HttpResult<Long>> getUnreadNoticeCount();

    /**
     * Returns the unread visitor count in the same boxed Long shape as the notice count. Visitor
     * entries themselves come from getVisitors through the slash-prefixed /system/user/visitor
     * path, while this count uses the relative system/user/visitor path. When the base URL carries
     * a path prefix, the list and its count therefore resolve to different locations.
     */
    @GET("system/user/visitor/unread_count")
    Observable<HttpResult<Long>> getUnreadVisitorCount();

    // 上传语音介绍
    @FormUrlEncoded
    @POST("system/user/voice_intro")
    Observable<HttpResult<Object>> setVoiceIntro(
            @Field("path") String path,
            @Field("duration") int duration
    );


}
