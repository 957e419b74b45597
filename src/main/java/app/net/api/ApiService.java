/*
 * Turns each remote call into an Observable of its unwrapped data. A lazily created single
 * instance builds the EkouApiService interface from ApiClient's retrofit, and every public method
 * passes one interface call through apply. apply unwraps the HttpResult with ResponseMapper, runs
 * the request on the io scheduler and delivers onNext or onError on the Android main thread, so a
 * non-zero result code reaches subscribers as an ApiException through onError. Methods typed
 * Observable<Object> matter for their success or failure; their data is not read here.
 */
package app.net.api;

import app.api.ApiClient;
import app.api.ResponseMapper;

import com.britenix.ekou.common.response.AwardItemList;
import com.britenix.ekou.common.response.DurationRecord;
import com.britenix.ekou.common.response.DurationSummary;
import com.britenix.ekou.common.response.HeartRank;
import com.britenix.ekou.common.response.HttpResult;
import com.britenix.ekou.common.response.Page;
import com.britenix.ekou.common.response.SafeRandomResponseBean;
import com.britenix.ekou.common.response.TrainingCountBean;
import com.britenix.ekou.common.response.UserBlockActionResult;
import com.britenix.ekou.common.response.UserNoticeBean;
import com.britenix.ekou.common.response.UserProfileBean;
import com.britenix.ekou.constants.UserBlockAction;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * EkouApiService 的封装，与 ApiClient 共用同一个 Retrofit（同一个 OkHttpClient 和拦截器）。
 * Each call maps the HttpResult, runs on io and delivers on the main thread, like ApiClient.
 */
public class ApiService {
    public static ApiService instance;
    public EkouApiService apiService;

    public ApiService() {
        // Runs once, from getInstance, and takes the retrofit held by ApiClient's single instance.
        apiService = ApiClient.getInstance().retrofit.create(EkouApiService.class);
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized ApiService getInstance() {
        if (instance == null) {
            instance = new ApiService();
        }
        return instance;
    }

    /**
     * Order matters: map sits above observeOn, so the mapping and any ApiException happen on the
     * io thread with the request, and only the outcome moves to the main thread.
     */
    public static <T> Observable<T> apply(Observable<HttpResult<T>> call) {
        return call.map(new ResponseMapper<T>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<UserProfileBean> getUserProfile() {
        return apply(apiService.getProfile());
    }

    public Observable<UserProfileBean> getUserProfile(String userId) {
        return apply(apiService.getVisitProfile(userId));
    }

    public Observable<UserProfileBean> getUserProfileByLoveId(String loveId) {
        return apply(apiService.getUserLoveProfile(loveId));
    }

    public Observable<Object> updateUserInfo(String avatar, String nickname, int gender, int loveType, int height) {
        return apply(apiService.updateProfile(avatar, nickname, gender, loveType, height));
    }

    public Observable<Object> updateNickname(String nickname) {
        return apply(apiService.setNickname(nickname));
    }

    public Observable<Object> follow(String userId) {
        return apply(apiService.followUser(userId));
    }

    public Observable<Object> unfollow(String userId) {
        return apply(apiService.unfollowUser(userId));
    }

    /**
     * Blocking and unblocking are keyed by loveId, unlike follow and unfollow, which take a
     * userId.
     */
    public Observable<Object> blockUser(String loveId) {
        return apply(apiService.addLoveIdToBlacklist(loveId));
    }

    public Observable<Object> unblockUser(String loveId) {
        return apply(apiService.removeLoveIdFromBlacklist(loveId));
    }

    /**
     * The enum is sent as its getValue(), not as its name.
     */
    public Observable<UserBlockActionResult> getBlockAction(UserBlockAction action) {
        return apply(apiService.getActionBlock(action.getValue()));
    }

    public Observable<List<UserBlockActionResult>> getBlockActions() {
        return apply(apiService.getBlockActionList());
    }

    /**
     * Paging arguments go through unchanged; no check is made here for zero or negative values.
     */
    public Observable<Page<UserNoticeBean>> getUserNotices(long current, long size) {
        return apply(apiService.getNotices(current, size));
    }

    public Observable<Long> getNoticeCount() {
        return apply(apiService.getUnreadNoticeCount());
    }

    public Observable<Long> getVisitorCount() {
        return apply(apiService.getUnreadVisitorCount());
    }

    public Observable<Object> countWavePlay(String userWaveId) {
        return apply(apiService.countWavePlay(userWaveId));
    }

    public Observable<SafeRandomResponseBean> getDeviceAuth() {
        return apply(apiService.getSafeRandom());
    }

    /**
     * The server's Boolean arrives as data, so a false result still comes through onNext; only a
     * non-zero code goes to onError.
     */
    public Observable<Boolean> verifyDevice(String deviceSn, String encrypt, String random, String randomKey) {
        return apply(apiService.verifySafeDecrypt(deviceSn, encrypt, random, randomKey));
    }

    public Observable<Object> registerDevice(String model, String deviceSn, String software, String hardware) {
        return apply(apiService.registerDevice(model, deviceSn, software, hardware));
    }

    /**
     * Arguments go to reportRemoteGame in the same order; several are plain ints, so the compiler
     * does not catch two of them swapped.
     */
    public Observable<Object> submitGameResult(String playerLoveId, String controllerLoveId, String channelId, int touchTime,
                                               int heartIndex, long startTime, int emoji, int score, int duration, String model) {
        return apply(apiService.reportRemoteGame(playerLoveId, controllerLoveId, channelId, touchTime, heartIndex,
                startTime, emoji, score, duration, model));
    }

    public Observable<DurationSummary> getDurationSummary() {
        return apply(apiService.getDurationSummary());
    }

    /**
     * model narrows the history; current and size select the page.
     */
    public Observable<Page<DurationRecord>> getDurationRecords(String model, long current, long size) {
        return apply(apiService.getDurationHistoryPage(model, current, size));
    }

    public Observable<List<HeartRank>> getHeartRank() {
        return apply(apiService.getHeartRank());
    }

    public Observable<List<AwardItemList>> getAwards(String awardName) {
        return apply(apiService.getAwardItems(awardName));
    }

    public Observable<TrainingCountBean> getTrainingCount() {
        return apply(apiService.getTrainingCountWeek());
    }

    public Observable<Object> requestTraining(String model) {
        return apply(apiService.submitTraining(model));
    }
}
