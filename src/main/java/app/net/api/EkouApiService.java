/*
 * Declares the app's HTTP endpoints as a Retrofit interface, so Retrofit generates the client and
 * no request code is written by hand. Every method returns an RxJava Observable of HttpResult.
 * HttpResult wraps a response bean, a Page for lists fetched with current and size, a List, a
 * scalar, or Object when only success or failure matters. @FormUrlEncoded POSTs send their
 * arguments as @Field form values, GETs add @Query parameters, and @Path values fill the braces in
 * the route. Paths with a leading slash resolve from the host root, while the others resolve under
 * the base URL's path, so both styles only match when that base has no path of its own.
 */
package app.net.api;

import com.britenix.ekou.common.response.ActivityBean;
import com.britenix.ekou.common.response.AliyunOssToken;
import com.britenix.ekou.common.response.AwardItemList;
import com.britenix.ekou.common.response.DurationRank;
import com.britenix.ekou.common.response.DurationRecord;
import com.britenix.ekou.common.response.DurationSummary;
import com.britenix.ekou.common.response.FindingCountDown;
import com.britenix.ekou.common.response.FindingUserResultBean;
import com.britenix.ekou.common.response.FirmwareResultBean;
import com.britenix.ekou.common.response.HeartRank;
import com.britenix.ekou.common.response.HeartRecord;
import com.britenix.ekou.common.response.HeartSummary;
import com.britenix.ekou.common.response.HttpResult;
import com.britenix.ekou.common.response.MyVisitorBean;
import com.britenix.ekou.common.response.Page;
import com.britenix.ekou.common.response.PlayUrlBean;
import com.britenix.ekou.common.response.RankWaveDataBean;
import com.britenix.ekou.common.response.RelationUserBean;
import com.britenix.ekou.common.response.SafeRandomResponseBean;
import com.britenix.ekou.common.response.SearchUserBean;
import com.britenix.ekou.common.response.TrainingCountBean;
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
 * 网络请求
 */
public interface EkouApiService {

    /**
     * 获取 OAuth 令牌
     */
    @POST("auth/oauth/token")
    @FormUrlEncoded
    Observable<HttpResult<UserTokenBean>> requestToken(@Field("username") String username, @Field("password") String password, @Field("grant_type") String grant_type);

    /**
     * 发送短信验证码
     *
     * @param type 验证码类型
     */
    @GET("system/user/sms/code")
    Observable<HttpResult<Object>> getSmsCode(@Query("areaCode") int areaCode, @Query("mobile") String mobile, @Query("type") int type);

    /**
     * 注册：提交手机号注册
     */
    @POST("system/user/register/mobile")
    @FormUrlEncoded
    Observable<HttpResult<Object>> registerByMobile(@Field("areaCode") int areaCode, @Field("username") String mobile, @Field("password") String password, @Field("code") String code);

    /**
     * 注册：提交邮箱注册
     */
    @POST("system/user/register/email")
    @FormUrlEncoded
    Observable<HttpResult<Object>> registerByEmail(@Field("email") String email, @Field("password") String password);


    /**
     * 重置密码：提交手机号重置密码
     */
    @POST("system/user/password/reset/mobile")
    @FormUrlEncoded
    Observable<HttpResult<Object>> resetPasswordByMobile(@Field("areaCode") int areaCode, @Field("mobile") String mobile, @Field("password") String password, @Field("code") String code);

    /**
     * 重置密码：提交邮箱重置密码
     */
    @POST("system/user/password/reset/email")
    @FormUrlEncoded
    Observable<HttpResult<Object>> resetPasswordByEmail(@Field("email") String email, @Field("password") String password);

    /**
     * 注销账号：提交手机号注销
     */
    @POST("system/user/unregister/mobile")
    @FormUrlEncoded
    Observable<HttpResult<Object>> unregisterByMobile(@Field("areaCode") int areaCode, @Field("mobile") String mobile, @Field("smsCode") String smsCode);

    /**
     * 注销账号：提交邮箱注销
     */
    @POST("system/user/unregister/email")
    @FormUrlEncoded
    Observable<HttpResult<Object>> unregisterByEmail(@Field("email") String email, @Field("password") String password);

    /**
     * 更换绑定手机号
     */
    @POST("system/user/mobile/change")
    @FormUrlEncoded
    Observable<HttpResult<Object>> changeMobile(@Field("oldAreaCode") int oldAreaCode, @Field("oldMobile") String oldMobile, @Field("oldMobileSmsCode") String oldMobileSmsCode, @Field("newAreaCode") int newAreaCode, @Field("newMobile") String newMobile, @Field("newMobileSmsCode") String newMobileSmsCode);

    /**
     * 查看用户自身信息
     */
    @GET("system/user/profile")
    Observable<HttpResult<UserProfileBean>> getProfile();

    /**
     * 注册设备
     */
    @POST("system/user/device")
    @FormUrlEncoded
    Observable<HttpResult<Object>> registerDevice(@Field("model") String model, @Field("deviceSn") String deviceSn, @Field("software") String software, @Field("hardware") String hardware);

    /**
     * 完善用户资料
     */
    @POST("system/user/profile")
    @FormUrlEncoded
    Observable<HttpResult<Object>> updateProfile(@Field("avatar") String avatar, @Field("nickname") String nickname, @Field("gender") int gender, @Field("type") int type, @Field("height") int height);

    /**
     * 设置昵称
     */
    @POST("system/user/nickname")
    @FormUrlEncoded
    Observable<HttpResult<Object>> setNickname(@Field("nickname") String nickname);

    /**
     * 设置身高
     */
    @POST("system/user/height")
    @FormUrlEncoded
    Observable<HttpResult<Object>> setHeight(@Field("height") int height);

    /**
     * 设置个人体重
     */
    @POST("system/user/weight")
    @FormUrlEncoded
    Observable<HttpResult<Object>> setWeight(@Field("weight") int weight);

    /**
     * 设置个人签名
     */
    @POST("system/user/signature")
    @FormUrlEncoded
    Observable<HttpResult<Object>> setSignature(@Field("signature") String signature);

    /**
     * 设置生日
     */
    @POST("system/user/birthday")
    @FormUrlEncoded
    Observable<HttpResult<Object>> setBirthday(@Field("birthday") String birthday);

    /**
     * 设置地址
     */
    @POST("system/user/address")
    @FormUrlEncoded
    Observable<HttpResult<Object>> setAddress(@Field("address") String address);

    /**
     * 设置爱机类型
     */
    @POST("system/user/love_type")
    @FormUrlEncoded
    Observable<HttpResult<Object>> setLoveType(@Field("type") int type);

    /**
     * 上传语音自我介绍
     */
    @POST("system/user/voice_intro")
    @FormUrlEncoded
    Observable<HttpResult<Object>> uploadVoiceIntro(@Field("path") String path, @Field("duration") int duration);

    /**
     * 查看用户基本资料
     */
    @GET("system/user/{userId}/visit/profile")
    Observable<HttpResult<UserProfileBean>> getVisitProfile(@Path("userId") String userId);

    /**
     * 关注用户
     */
    @POST("system/user/follow/{userId}")
    Observable<HttpResult<Object>> followUser(@Path("userId") String userId);

    /**
     * 取消关注用户
     */
    @DELETE("system/user/follow/{userId}")
    Observable<HttpResult<Object>> unfollowUser(@Path("userId") String userId);

    /**
     * 添加用户到黑名单
     */
    @POST("system/user/blacklist/love_id/{loveId}")
    Observable<HttpResult<Object>> addLoveIdToBlacklist(@Path("loveId") String loveId);

    /**
     * 从黑名单中移除用户
     */
    @DELETE("system/user/blacklist/love_id/{loveId}")
    Observable<HttpResult<Object>> removeLoveIdFromBlacklist(@Path("loveId") String loveId);

    /**
     * 查询用户当前被封号状态
     */
    @GET("system/accusation/action_block/{action}")
    Observable<HttpResult<UserBlockActionResult>> getActionBlock(@Path("action") int action);

    /**
     * 查询所有被封号记录
     */
    @GET("system/accusation/action_block")
    Observable<HttpResult<List<UserBlockActionResult>>> getBlockActionList();


    /**
     * 举报用户
     */
    @POST("system/accusation")
    @FormUrlEncoded
    Observable<HttpResult<Object>> postAccusation(@Field("userLoveId") String userLoveId, @Field("reason") int reason, @Field("screenshot0") String screenshot0,
                                            @Field("screenshot1") String screenshot1, @Field("screenshot2") String screenshot2);

    /**
     * 消息通知
     */
    @GET("system/user/notice")
    Observable<HttpResult<Page<UserNoticeBean>>> getNotices(@Query("current") long current, @Query("size") long size);

    /**
     * Fetches the number of unread notices as a Long inside HttpResult and takes no parameters, so
     * whose notices are counted is decided by the request context, not the arguments. It pairs
     * with getNotices, which pages through the notices themselves using current and size, and it
     * has the same shape as getUnreadVisitorCount. The path has no leading slash, so it resolves
     * under the base URL's path like getNotices does. Use the wrapper's result and treat the count
     * as a long value, since it is read straight from the response without any limit on its size.
     */
    @GET("system/user/notice/unread_count")
    Observable<HttpResult<Long>> getUnreadNoticeCount();

    /**
     * 上传波形
     */
    @POST("system/play/wave")
    @FormUrlEncoded
    Observable<HttpResult<Object>> uploadWave(@Field("ossPath") String ossPath, @Field("waveData") String waveData, @Field("tag") Integer tag, @Field("duration") Integer duration, @Field("model") String model);

    /**
     * 删除波形
     */
    @HTTP(method = "DELETE", path = "system/play/wave", hasBody = true)
    Observable<HttpResult<Object>> deleteWave(@Query("userWaveId") String userWaveId);

    /**
     * 获取自己（或他）的波（s）
     */
    @GET("system/play/wave/{userId}")
    Observable<HttpResult<Page<UserWaveDataBean>>> getWaveList(@Path("userId") String userId, @Query("current") long current, @Query("size") int size);

    /**
     * 发布波
     */
    @POST("system/play/wave/publish")
    @FormUrlEncoded
    Observable<HttpResult<Object>> publishWave(@Field("userWaveId") String userWaveId);

    /**
     * 波形排行
     */
    @GET("system/play/wave/rank")
    Observable<HttpResult<Page<RankWaveDataBean>>> getWaveRank(@Query("current") long current, @Query("size") int size);

    /**
     * 波形收藏列表
     */
    @GET("system/play/wave/fav")
    Observable<HttpResult<Page<RankWaveDataBean>>> getFavWaves(@Query("current") long current, @Query("size") int size);

    /**
     * 搜索用户
     *
     * @param keyWord 搜索内容
     */
    @GET("system/user/search/{keyWord}")
    Observable<HttpResult<List<SearchUserBean>>> searchUsers(@Path("keyWord") String keyWord);

    /**
     * 对发布的波作出点赞或取消点赞
     */
    @POST("system/play/wave/like")
    @FormUrlEncoded
    Observable<HttpResult<Object>> likeWave(@Field("userWaveId") String userWaveId, @Field("like") boolean like);

    /**
     * 收藏或取消收藏波
     */
    @POST("system/play/wave/fav")
    @FormUrlEncoded
    Observable<HttpResult<Object>> setWaveFav(@Field("userWaveId") String userWaveId, @Field("fav") boolean fav);

    /**
     * 获取Oss临时上传凭证
     */
    @GET("system/oss/user/token")
    Observable<HttpResult<AliyunOssToken>> getOssUserToken();

    /**
     * 获取设备播放地址
     */
    @POST("system/play/channel")
    @FormUrlEncoded
    Observable<HttpResult<PlayUrlBean>> getPlayChannel(@Field("deviceSn") String deviceSn);

    /**
     * 匹配
     */
    @POST("/system/finding")
    @FormUrlEncoded
    Observable<HttpResult<Object>> postFinding(@Field("mood") int mood, @Field("hasToy") boolean hasToy);

    /**
     * 获取匹配结果
     */
    @GET("/system/finding")
    Observable<HttpResult<FindingUserResultBean>> getFindingUser();

    /**
     * 获取系统属性
     */
    @GET("system/property")
    Observable<HttpResult<String>> getProperty(@Query("property") String property, @Query("platform") int platform, @Query("defValue") String defValue);

    /**
     * 安全解密
     */
    @POST("system/safe/decrypt")
    @FormUrlEncoded
    Observable<HttpResult<Boolean>> verifySafeDecrypt(@Field("deviceSn") String deviceSn, @Field("encrypt") String encrypt, @Field("random") String random, @Field("randomKey") String randomKey);


    /**
     * 获取安全解密随机字符串
     */
    @GET("system/safe/random")
    Observable<HttpResult<SafeRandomResponseBean>> getSafeRandom();

    /**
     * 上报波形播放次数
     */
    @POST("system/play/wave/count")
    @FormUrlEncoded
    Observable<HttpResult<Object>> countWavePlay(@Field("userWaveId") String userWaveId);

    /**
     * 游戏上报
     */
    @POST("system/play/remote/game")
    @FormUrlEncoded
    Observable<HttpResult<Object>> reportRemoteGame(@Field("playerLoveId") String playerLoveId, @Field("controllerLoveId") String controllerLoveId, @Field("channelId") String channelId,
                                              @Field("touchTime") int touchTime, @Field("heartIndex") int heartIndex, @Field("startTime") long startTime, @Field("emoji") int emoji,
                                              @Field("score") int score, @Field("duration") int duration, @Field("model") String model);

    /**
     * 粉丝列表(分页)
     */
    @GET("/system/user/fans")
    Observable<HttpResult<Page<RelationUserBean>>> getFans(@Query("current") long current, @Query("size") long size);

    /**
     * 关注列表(分页)
     */
    @GET("/system/user/following")
    Observable<HttpResult<Page<RelationUserBean>>> getFollowing(@Query("current") long current, @Query("size") long size);

    /**
     *  访客
     */
    @GET("/system/user/visitor")
    Observable<HttpResult<Page<MyVisitorBean>>> getVisitors(@Query("current") int current, @Query("size") int size);

    /**
     *  未读访客数量
     */
    @GET("system/user/visitor/unread_count")
    Observable<HttpResult<Long>> getUnreadVisitorCount();

    /**
     * 匹配倒计时
     */
    @GET("/system/finding/countdown/v2")
    Observable<HttpResult<FindingCountDown>> getFindingCountdown();

    /**
     * 时长历史记录(分页)
     */
    @GET("system/play/history/duration/page")
    Observable<HttpResult<Page<DurationRecord>>> getDurationHistoryPage(@Query("model") String model, @Query("current") long current, @Query("size") long size);

    /**
     * 时长统计:排行榜
     */
    @GET("system/play/rank/duration")
    Observable<HttpResult<List<DurationRank>>> getDurationRank(@Query("model") String model);

    /**
     * 时长统计
     */
    @GET("system/play/summary/duration")
    Observable<HttpResult<DurationSummary>> getDurationSummary();

    /**
     * 心动统计
     */
    @GET("system/play/summary/heart")
    Observable<HttpResult<HeartSummary>> getHeartSummary();

    /**
     * 心动次数排行榜
     */
    @GET("system/play/rank/heart")
    Observable<HttpResult<List<HeartRank>>> getHeartRank();

    /**
     * 心动次数历史(分页)
     */
    @GET("system/play/history/heart/page")
    Observable<HttpResult<Page<HeartRecord>>> getHeartHistoryPage(@Query("current") long current, @Query("size") long size);

    /**
     * 上传训练数据
     */
    @POST("system/training")
    @FormUrlEncoded
    Observable<HttpResult<Object>> submitTraining(@Field("model") String model);

    /**
     * 获取训练次数-周数据
     */
    @GET("system/training/count/week")
    Observable<HttpResult<TrainingCountBean>> getTrainingCountWeek();

    /**
     * 图标墙-展示数据
     */
    @GET("system/award/{awardName}")
    Observable<HttpResult<List<AwardItemList>>> getAwardItems(@Path("awardName") String awardName);

    /**
     * 活动列表(分页)
     */
    @GET("system/activity")
    Observable<HttpResult<Page<ActivityBean>>> getActivities(@Query("current") int current, @Query("size") int size, @Query("type") int type);

    /**
     * 获取设备固件版本信息
     */
    @GET("system/firmware")
    Observable<HttpResult<FirmwareResultBean>> getFirmware(@Query("type") int type, @Query("model") String model, @Query("deviceSn") String deviceSn, @Query("currentVersion") String currentVersion);

    /**
     * 设置相册图片
     */
    @POST("system/user/gallery")
    @FormUrlEncoded
    Observable<HttpResult<Object>> setGalleryImage(@Field("slot") int slot, @Field("imageUrl") String imageUrl);

    /**
     * 删除相册图片
     */
    @DELETE("system/user/gallery/{slot}")
    Observable<HttpResult<Object>> deleteGalleryImage(@Path("slot") int slot);

    /**
     * 通过 loveId 查看用户资料
     */
    @GET("system/user_love_id/{userLoveId}/profile")
    Observable<HttpResult<UserProfileBean>> getUserLoveProfile(@Path("userLoveId") String userLoveId);

    /**
     * 获取im服务用户usersig
     */
    @GET("system/im/usersig")
    Observable<HttpResult<String>> getImUserSig();
}
