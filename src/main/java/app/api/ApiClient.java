/*
 * Wraps a Retrofit-generated UserService in one shared client whose methods each return an RxJava
 * Observable for a single server endpoint. The constructor builds one OkHttpClient with fixed
 * timeouts and two interceptors, gives it to Retrofit along with a Gson converter and an RxJava
 * call adapter, and creates the service proxy once. Every wrapper method follows the same path:
 * call the proxy, pass the emitted response through a ResponseMapper typed to the expected
 * payload, subscribe on the IO scheduler and deliver on the Android main thread. getInstance
 * builds the client on first use and returns that same object afterwards, so callers who use it
 * share one HTTP stack.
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
import com.britenix.ekou.constants.UserBlockAction;

import app.core.Hosts;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * API Client for making network requests using Retrofit and RxJava.
 * Implemented as a singleton.
 */
public class ApiClient {
    /**
     * Static holder that getInstance fills on first use. It is public and not final, so other code
     * can replace or clear it; if it is set back to null, the next getInstance call builds a fresh
     * client with a new connection pool.
     */
    public static ApiClient instance;
    /**
     * Proxy that the constructor creates from retrofit. Every wrapper below calls through it, so
     * it must be set before any wrapper runs.
     */
    public UserService apiService;
    /**
     * The Retrofit instance that produced apiService. It is built around httpClient, so both use
     * the same timeouts and interceptors.
     */
    public Retrofit retrofit;
    /**
     * The single OkHttpClient passed to Retrofit. OkHttp clients hold a connection pool and
     * threads, so sharing one client lets all requests reuse them.
     */
    public OkHttpClient httpClient;

    /**
     * Builds the stack in a fixed order: the client first, then Retrofit around it, then the proxy
     * from Retrofit. Each step needs the result of the one before. The constructor is public, so
     * calling it directly instead of getInstance creates a separate client with its own pool.
     */
    public ApiClient() {
        // Create OkHttpClient with interceptors
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);

        // Application interceptor. OkHttp runs it once per call, before its own retry and redirect
        // handling, so it sees each request exactly as a wrapper method issued it.
        builder.addInterceptor(new RequestInterceptor());

        // Network interceptor. OkHttp runs it for each request actually written to the network, so
        // a redirect or a retry after a connection failure passes through it again.
        builder.addNetworkInterceptor(new NetworkInterceptor());

        // build() takes a snapshot of the builder, so later changes to builder would not affect
        // httpClient.
        httpClient = builder.build();

        // Retrofit requires the base URL to end with '/', and build() throws
        // IllegalArgumentException otherwise. The fallback literal meets this, and any value Hosts
        // supplies for the key must too. Relative paths in UserService resolve against this base.
        // Gson turns response bodies into the bean types, and the RxJava adapter lets UserService
        // methods return Observable.
        retrofit = new Retrofit.Builder()
                .baseUrl(Hosts.get("uekou.api.base", "https://api.service.example/"))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        // Retrofit returns a dynamic proxy here. By default it checks each UserService method's
        // annotations when that method is first called, so a bad declaration fails at that call
        // rather than at construction.
        apiService = retrofit.create(UserService.class);
    }

    /**
     * Lazy accessor: the first call runs the constructor, and every later call returns the stored
     * object as long as instance stays non-null.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * The chain used by every wrapper. Retrofit's Observable is cold, so nothing is sent until
     * someone subscribes, and each subscription makes a new HTTP call. subscribeOn(io) is needed
     * because the adapter from RxJavaCallAdapterFactory.create() runs the call synchronously on
     * the subscribing thread, and Android rejects network I/O on the main thread. map comes before
     * observeOn, so ResponseMapper runs on the IO thread and only its result is posted to the main
     * thread.
     */
    public Observable<SafeRandomResponseBean> getSafeRandom() {
        return apiService.getSafeRandom()
                .map(new ResponseMapper<SafeRandomResponseBean>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取短信验证码
     * @param areaCode 国家区号
     * @param mobile 手机号
     * @param type 验证码类型
     * @return Observable<Object>
     */
    public Observable<Object> getSmsCode(int areaCode, String mobile, int type) {
        // The payload type is Object because callers of this wrapper get no typed result. They
        // should rely on onNext or onError rather than on the value's shape. areaCode and type are
        // sent as plain ints with no range check.
        return apiService.getSmsCode(areaCode, mobile, type)
                .map(new ResponseMapper<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取指定操作的封禁结果
     * @param action 用户封禁操作
     * @return Observable<UserBlockActionResult>
     */
    public Observable<UserBlockActionResult> getBlockActionResult(UserBlockAction action) {
        // The enum is turned into its value with getValue before the call. A null action therefore
        // throws NullPointerException on the caller's thread, before any Observable exists to
        // report it through onError.
        return apiService.getBlockActionResult(action.getValue())
                .map(new ResponseMapper<UserBlockActionResult>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取封禁列表
     * @return Observable<List<UserBlockActionResult>>
     */
    public Observable<List<UserBlockActionResult>> getUserBlockActions() {
        // Gson builds the list from the response. How an empty list or a missing list appears to
        // subscribers depends on what ResponseMapper emits.
        return apiService.getActionBlockList()
                .map(new ResponseMapper<List<UserBlockActionResult>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取用户通知消息列表
     * @param page 页码
     * @param size 消息数量
     * @return Observable<Page<UserNoticeBean>>
     */
    public Observable<Page<UserNoticeBean>> getUserNotices(long page, long size) {
        // page and size are passed on unchanged. Zero or negative values are not rejected here and
        // reach the server as given.
        return apiService.getNotices(page, size)
                .map(new ResponseMapper<Page<UserNoticeBean>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取用户通知消息数量
     * @return Observable<Long>
     */
    public Observable<Long> getNoticeCount() {
        // The payload arrives boxed as Long. Subscribers that unbox it into a long will fail if
        // ResponseMapper ever emits null.
        return apiService.getUnreadNoticeCount()
                .map(new ResponseMapper<Long>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取我的用户信息
     * @return Observable<UserProfileBean>
     */
    public Observable<UserProfileBean> getMyProfile() {
        // Takes no user ID. It returns the same UserProfileBean type as getUserProfile and
        // getUserProfileByLoveId, so one screen can render the result of any of the three.
        return apiService.getProfile()
                .map(new ResponseMapper<UserProfileBean>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取指定用户信息
     * @param id 用户ID
     * @return Observable<UserProfileBean>
     */
    public Observable<UserProfileBean> getUserProfile(String id) {
        // The ID is forwarded as a String without checks, so an empty or null ID reaches
        // getVisitProfile unchanged.
        return apiService.getVisitProfile(id)
                .map(new ResponseMapper<UserProfileBean>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取指定用户详细信息
     * @param loveId 用户loveId
     * @return Observable<UserProfileBean>
     */
    public Observable<UserProfileBean> getUserProfileByLoveId(String loveId) {
        // Looks a user up by loveId rather than by ID. It shares the result type with the two
        // profile methods above.
        return apiService.getUserLoveProfile(loveId)
                .map(new ResponseMapper<UserProfileBean>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取用户波形数据
     * @param id 用户ID
     * @param page 页码
     * @param size 数据数量
     * @return Observable<Page<UserWaveDataBean>>
     */
    public Observable<Page<UserWaveDataBean>> getUserWaves(String id, long page, int size) {
        // page is a long but size is an int, matching the UserService signature. Keep both in step
        // if either side changes.
        return apiService.getUserWaves(id, page, size)
                .map(new ResponseMapper<Page<UserWaveDataBean>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same Long count shape as getNoticeCount, but it comes from a separate endpoint.
     */
    public Observable<Long> getUnreadVisitorCount() {
        return apiService.getUnreadVisitorCount()
                .map(new ResponseMapper<Long>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Counterpart of followUser. Both take the same id string, so a caller can toggle by choosing
     * the method.
     */
    public Observable<Object> unfollowUser(String id) {
        return apiService.unfollowUser(id)
                .map(new ResponseMapper<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Only the wave's ID is sent. The server does any counting, and nothing is cached or
     * incremented on the client.
     */
    public Observable<Object> increaseWaveCount(String userWaveId) {
        return apiService.increaseWaveCount(userWaveId)
                .map(new ResponseMapper<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * One endpoint covers both directions: like is true to like and false to unlike, so the caller
     * must pass the intended target state.
     */
    public Observable<Object> likeWave(String userWaveId, boolean like) {
        return apiService.likeWave(userWaveId, like)
                .map(new ResponseMapper<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The grant type is fixed to the literal "password", so this wrapper only serves password
     * login. verifyCode is the wrapper that takes a grant type from its caller.
     */
    public Observable<UserTokenBean> loginWithPassword(String phone, String password) {
        return apiService.login(phone, password, "password")
                .map(new ResponseMapper<UserTokenBean>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The area code travels as a separate int alongside the mobile string, in the same form
     * getSmsCode uses for requesting the code.
     */
    public Observable<Object> registerByMobile(int areaCode, String mobile, String password, String code) {
        return apiService.registerByMobile(areaCode, mobile, password, code)
                .map(new ResponseMapper<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Forwards to postFinding. mood is an int passed without a range check, and hasToy is passed
     * unchanged.
     */
    public Observable<Object> publishMood(int mood, boolean hasToy) {
        return apiService.postFinding(mood, hasToy)
                .map(new ResponseMapper<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Identifies the wave by the same userWaveId used by likeWave, favoriteWave and
     * publishWaveById.
     */
    public Observable<Object> deleteWave(String userWaveId) {
        return apiService.deleteWave(userWaveId)
                .map(new ResponseMapper<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Counterpart of addToBlacklist. Both identify the user by loveId, not by the ID used for
     * follow calls.
     */
    public Observable<Object> removeFromBlacklist(String loveId) {
        return apiService.removeFromBlacklist(loveId)
                .map(new ResponseMapper<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Object> registerDevice(String model, String deviceSn, String hardware, String software) {
        return apiService.registerDevice(model, deviceSn, software, hardware)
                .map(new ResponseMapper<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unlike registerByMobile and getSmsCode, this takes no area code, so only mobile, password
     * and code reach the service.
     */
    public Observable<Object> resetPasswordByMobile(String mobile, String password, String code) {
        return apiService.resetPasswordByMobile(mobile, password, code)
                .map(new ResponseMapper<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The tag and duration are boxed, so a null from the caller is passed to UserService as null
     * rather than failing here.
     */
    public Observable<Object> publishWave(String ossPath, String waveData, Integer tag, Integer duration, String model) {
        // The result type is Object, so a caller gets no typed data about the new wave from this
        // wrapper. publishWaveById is the separate path that takes an existing wave ID.
        return apiService.publishWave(ossPath, waveData, tag, duration, model)
                .map(new ResponseMapper<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Object> reportAccusation(String userLoveId, int reason, String screenshot0, String screenshot1, String screenshot2) {
        // Exactly three screenshot arguments are always forwarded in fixed positions. A caller
        // with fewer must still supply all three values.
        return apiService.reportAccusation(userLoveId, reason, screenshot0, screenshot1, screenshot2)
                .map(new ResponseMapper<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The address string is forwarded without trimming or validation.
     */
    public Observable<Object> setAddress(String address) {
        return apiService.setAddress(address)
                .map(new ResponseMapper<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The birthday is a String, and nothing here parses or formats it. The caller must supply it
     * in whatever form the endpoint accepts.
     */
    public Observable<Object> setBirthday(String birthday) {
        return apiService.setBirthday(birthday)
                .map(new ResponseMapper<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses loveId to identify the user, matching removeFromBlacklist.
     */
    public Observable<Object> addToBlacklist(String loveId) {
        return apiService.addToBlacklist(loveId)
                .map(new ResponseMapper<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * slot selects the gallery position. deleteGalleryImage uses the same index, so both must
     * agree on its numbering.
     */
    public Observable<Object> addGalleryImage(int slot, String imageUrl) {
        return apiService.addGalleryImage(slot, imageUrl)
                .map(new ResponseMapper<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Object> changeMobile(int oldAreaCode, String oldMobile, String oldMobileSmsCode, int newAreaCode, String newMobile, String newMobileSmsCode) {
        // Sends two (area code, mobile, SMS code) triples of identical types. Swapping the old and
        // new groups still compiles, so argument order is the only guard.
        return apiService.changeMobile(oldAreaCode, oldMobile, oldMobileSmsCode, newAreaCode, newMobile, newMobileSmsCode)
                .map(new ResponseMapper<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Height is an int with no range check here. setWeight follows the same shape.
     */
    public Observable<Object> setHeight(int height) {
        return apiService.setHeight(height)
                .map(new ResponseMapper<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Boolean> verifyCode(String mobile, String code, String grantType, String password) {
        // Forwards to decryptSafely and maps the result to Boolean. Unlike loginWithPassword, the
        // caller chooses the grant type here.
        return apiService.decryptSafely(mobile, code, grantType, password)
                .map(new ResponseMapper<Boolean>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * loveType is an int sent unchanged, with no check that it is a known value.
     */
    public Observable<Object> setLoveType(int loveType) {
        return apiService.setLoveType(loveType)
                .map(new ResponseMapper<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Takes an existing wave's ID, unlike publishWave, which sends the wave's content.
     */
    public Observable<Object> publishWaveById(String userWaveId) {
        return apiService.publishWaveById(userWaveId)
                .map(new ResponseMapper<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The arguments are forwarded as is, in the order UserService declares them.
     */
    public Observable<Object> updateProfile(String avatar, String nickname, int type, int height) {
        // type and height are both ints next to each other, so swapping them compiles without
        // error.
        return apiService.updateProfile(avatar, nickname, type, height)
                .map(new ResponseMapper<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Removes by slot index only, matching the slot numbering used by addGalleryImage.
     */
    public Observable<Object> deleteGalleryImage(int slot) {
        return apiService.deleteGalleryImage(slot)
                .map(new ResponseMapper<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Ten positional arguments are forwarded in this exact order. Reordering here or in
     * UserService without the other silently swaps values of the same type, such as touchTime,
     * heartIndex, emoji, score and duration.
     */
    public Observable<Object> sendRemoteGame(String playerLoveId, String controllerLoveId, String channelId, int touchTime, int heartIndex, long startTime, int emoji, int score, int duration, String model) {
        // startTime is the only long among the arguments, so the compiler would reject swapping it
        // with an int field. The int fields have no such guard.
        return apiService.sendRemoteGame(playerLoveId, controllerLoveId, channelId, touchTime, heartIndex, startTime, emoji, score, duration, model)
                .map(new ResponseMapper<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Object> favoriteWave(String userWaveId, boolean fav) {
        // Sends the target state: fav is true to add and false to remove.
        return apiService.favoriteWave(userWaveId, fav)
                .map(new ResponseMapper<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Object> favWave(String id, boolean fav) {
        // Calls the same favoriteWave endpoint as the method above, so the two wrappers behave
        // identically.
        return apiService.favoriteWave(id, fav)
                .map(new ResponseMapper<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The signature text is forwarded as given. An empty string is sent rather than treated as a
     * request to clear it.
     */
    public Observable<Object> setSignature(String signature) {
        return apiService.setSignature(signature)
                .map(new ResponseMapper<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Paging here uses int for page and size, while other list calls use long. Values outside int
     * range cannot be requested through this method.
     */
    public Observable<Page<ActivityBean>> getActivities(int page, int size, int activityType) {
        // activityType is sent together with page and size, so each activity type is paged
        // separately.
        return apiService.getActivities(page, size, activityType)
                .map(new ResponseMapper<Page<ActivityBean>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<InterstitialBean>> getInterstitials() {
        // Takes no arguments and maps the result straight to a list of InterstitialBean.
        return apiService.getInterstitials()
                .map(new ResponseMapper<List<InterstitialBean>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Object> setVoiceIntro(String path, int duration) {
        // path and duration describe the same recording, so callers must pass them together.
        return apiService.setVoiceIntro(path, duration)
                .map(new ResponseMapper<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<AwardItemList>> getAwardItems(String id) {
        // Forwards to getAward and maps the result to a list of AwardItemList.
        return apiService.getAward(id)
                .map(new ResponseMapper<List<AwardItemList>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Weight is an int with no range check, like setHeight.
     */
    public Observable<Object> setWeight(int weight) {
        return apiService.setWeight(weight)
                .map(new ResponseMapper<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<PlayUrlBean> getPlayUrl(String id) {
        // Forwards to getPlayChannel and maps the result to a PlayUrlBean.
        return apiService.getPlayChannel(id)
                .map(new ResponseMapper<PlayUrlBean>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Object> followUser(String id) {
        // Counterpart of unfollowUser. It identifies the user by ID, not by loveId.
        return apiService.followUser(id)
                .map(new ResponseMapper<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<DurationRank>> getDurationRanks(String model) {
        // The model string is the only filter for this ranking. getDurationRecords takes the same
        // model together with paging.
        return apiService.getDurationRank(model)
                .map(new ResponseMapper<List<DurationRank>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<SearchUserBean>> searchUsers(String keyword) {
        // The keyword is forwarded untrimmed, so an empty string still triggers a request.
        return apiService.searchUser(keyword)
                .map(new ResponseMapper<List<SearchUserBean>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Page<DurationRecord>> getDurationRecords(String model, long page, long size) {
        // Combines the model filter with long page and size values, forwarded unchanged.
        return apiService.getDurationHistory(model, page, size)
                .map(new ResponseMapper<Page<DurationRecord>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Object> setNickname(String nickname) {
        // Sets only the nickname. updateProfile is the wrapper that sends nickname together with
        // avatar, type and height.
        return apiService.setNickname(nickname)
                .map(new ResponseMapper<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<DurationSummary> getDurationSummary() {
        // Takes no arguments and maps the result to a DurationSummary.
        return apiService.getDurationSummary()
                .map(new ResponseMapper<DurationSummary>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Object> unregisterAccount(int areaCode, String mobile, String smsCode) {
        // Forwards to unregister with the same area code, mobile and code triple used elsewhere
        // for SMS verification.
        return apiService.unregister(areaCode, mobile, smsCode)
                .map(new ResponseMapper<Object>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Page<RelationUserBean>> getFans(long page, long size) {
        // Returns the same RelationUserBean page type as getFollowing, so one list view can show
        // either.
        return apiService.getFans(page, size)
                .map(new ResponseMapper<Page<RelationUserBean>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Long> getFindingCountdown() {
        // The countdown is a boxed Long. Its unit is whatever the endpoint returns, and nothing
        // here converts it.
        return apiService.getFindingCountdown()
                .map(new ResponseMapper<Long>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<FindingUserResultBean> findUser() {
        // Forwards to getFinding and maps the result to a FindingUserResultBean.
        return apiService.getFinding()
                .map(new ResponseMapper<FindingUserResultBean>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Page<RelationUserBean>> getFollowing(long page, long size) {
        // Mirrors getFans: same long paging and same bean type, but a different endpoint.
        return apiService.getFollowing(page, size)
                .map(new ResponseMapper<Page<RelationUserBean>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<HeartRank>> getHeartRanks() {
        // Unlike getDurationRanks, this takes no model argument.
        return apiService.getHeartRank()
                .map(new ResponseMapper<List<HeartRank>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Page<HeartRecord>> getHeartRecords(long page, long size){
        // Paging is long for both page and size, like getFans and getFollowing.
        return apiService.getHeartHistory(page, size)
                .map(new ResponseMapper<Page<HeartRecord>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<HeartSummary> getHeartSummary() {
        // Takes no arguments and maps the result to a HeartSummary.
        return apiService.getHeartSummary()
                .map(new ResponseMapper<HeartSummary>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<String> getImUserSig() {
        // The signature is emitted as a plain String and is not stored by this client.
        return apiService.getImUserSig()
                .map(new ResponseMapper<String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<FirmwareResultBean> getFirmwareResult(int type, String model, String version) {
        // type, model and version are sent as given. Version comparison, if any, happens beyond
        // this wrapper.
        return apiService.getFirmware(type, model, version)
                .map(new ResponseMapper<FirmwareResultBean>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Page<RankWaveDataBean>> getFavWaves(long page, int size) {
        // Uses long page with int size, the same mix as getUserWaves and getWaveRank.
        return apiService.getFavWaves(page, size)
                .map(new ResponseMapper<Page<RankWaveDataBean>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Page<MyVisitorBean>> getVisitors(int page, int size) {
        // Both paging values are ints here, unlike the long paging used by most other list calls.
        return apiService.getVisitors(page, size)
                .map(new ResponseMapper<Page<MyVisitorBean>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<AliyunOssToken> getOssToken() {
        // A fresh token is requested on every subscription, because nothing here caches it.
        return apiService.getOssToken()
                .map(new ResponseMapper<AliyunOssToken>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<String> getProperty(String property, String defValue) {
        // The platform argument is always 1 for this call. Callers choose only the property name
        // and its default value.
        return apiService.getProperty(property, 1, defValue)
                .map(new ResponseMapper<String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Page<RankWaveDataBean>> getWaveRank(long page, int size) {
        // Shares the RankWaveDataBean page type and the long page, int size paging with
        // getFavWaves.
        return apiService.getWaveRank(page, size)
                .map(new ResponseMapper<Page<RankWaveDataBean>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
