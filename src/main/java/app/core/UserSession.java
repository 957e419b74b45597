/*
 * Caches session data in static fields backed by PrefUtils keys. Getters fill the cache lazily
 * from prefs (profile, user sig, OSS token), and save methods write both prefs and cache. Each
 * profile setter reads the profile through getProfile, changes one field and hands it to
 * saveProfile, which persists JSON and posts it sticky on EventBus. checkOssTokenNeedsRefresh both
 * restores the OSS token from prefs and decides whether it has expired, so getOssToken and the
 * refresh poll rely on it. Block actions live only in memory and lapse by end time.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import app.state.AliyunOssTokenFirstCreatedEvent;
import app.util2.AppUtils;
import app.util2.Logger;
import app.util2.PrefUtils;

import com.google.gson.Gson;
import com.sevenblock.hardware_lib.result.DeviceInfoResult;
import com.britenix.ekou.common.response.AliyunOssToken;
import com.britenix.ekou.common.response.UserBlockActionResult;
import com.britenix.ekou.common.response.UserProfileBean;
import com.britenix.ekou.common.response.UserTokenBean;
import com.britenix.ekou.constants.UserBlockAction;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.greenrobot.eventbus.EventBus;

/**
 * 应用运行时数据（内存缓存 + 偏好持久化）
 */
public class UserSession {
    /**
     * Null until getProfile loads it from prefs or saveProfile sets it; clearSession drops it
     * again.
     */
    public static UserProfileBean userProfile;
    public static boolean verified;
    public static AliyunOssToken ossToken;
    public static String tencentSig;
    public static boolean online;
    public static boolean loggedIn;
    /**
     * Held only in memory, keyed by action; entries are removed when a read finds them expired or
     * when clearBlockActions runs.
     */
    public static Map<UserBlockAction, UserBlockActionResult> blockActions = new HashMap<>();
    public static String locale;
    public static DeviceInfoResult deviceInfo;
    /**
     * Read once at class load, defaulting to true when the key was never written.
     */
    public static boolean showToyPic = PrefUtils.getBoolean("show.toy.pic", true);

    static {
        // True at class load when a non-empty access token is stored; saveAccessToken and
        // setLoggedIn change it afterwards.
        loggedIn = !TextUtils.isEmpty(PrefUtils.getString("access.token"));
    }

    public static void saveAccessToken(UserTokenBean tokenBean) {
        // Stored as type, one space, then token: type "Bearer" and token "abc" give "Bearer abc".
        PrefUtils.putString("access.token", tokenBean.getTokenType() + " " + tokenBean.getAccessToken());
        PrefUtils.putString("refresh.token", tokenBean.getRefreshToken());
        PrefUtils.putLong("expires.in", System.currentTimeMillis() + (tokenBean.getExpiresIn() * 500L));
        loggedIn = true;
    }

    /**
     * Needs a cached or stored profile: with none, getProfile returns null and this setter, like
     * the others of this form, throws NullPointerException.
     */
    public static void setWeight(int weight) {
        UserProfileBean profileBean = getProfile();
        profileBean.setWeight(weight);
        saveProfile(profileBean);
    }

    public static void setVoiceIntro(String voiceIntro, int duration) {
        UserProfileBean profileBean = getProfile();
        profileBean.setVoiceIntro(voiceIntro);
        profileBean.setVoiceIntroDuration(duration);
        saveProfile(profileBean);
    }

    /**
     * Overwrites the expiration on the passed token with local time plus 40 minutes. The pattern
     * matches the one checkOssTokenNeedsRefresh parses.
     */
    public static synchronized void saveOssToken(AliyunOssToken token) {
        //过期时间设为40分钟后
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Local time: a token saved at 12:00:00 gets the expiration string for 12:40:00 of the
        // same day.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MINUTE, 40);
        token.setExpiration(simpleDateFormat.format(date.getTime()));
        PrefUtils.saveOssToken(token);
        UserSession.ossToken = token;
    }

    public static void setVerified(boolean verified) {
        UserSession.verified = verified;
    }

    public static void setDeviceInfo(DeviceInfoResult deviceInfo) {
        UserSession.deviceInfo = deviceInfo;
    }

    public static void saveLanguageType(String languageType) {
        PrefUtils.putString("language.type", languageType);
    }

    public static void setLoggedIn(boolean loggedIn) {
        UserSession.loggedIn = loggedIn;
    }

    public static void setShowToyPic(boolean showToyPic) {
        UserSession.showToyPic = showToyPic;
        PrefUtils.putBoolean("show.toy.pic", showToyPic);
    }

    public static synchronized void saveTencentSig(String tencentSig) {
        // Writes prefs and the cached field, which getTencentSig returns while it is set.
        PrefUtils.putString("tencent.user.sig.token", tencentSig);
        UserSession.tencentSig = tencentSig;
    }

    public static synchronized void saveProfile(UserProfileBean userProfile) {
        // Serialized with Gson under user_base_info, the key getProfile reads back.
        PrefUtils.putString("user_base_info", new Gson().toJson(userProfile));
        UserSession.userProfile = userProfile;
        // Sticky, so a subscriber registering later still receives the latest profile object.
        EventBus.getDefault().postSticky(UserSession.userProfile);
    }

    public static void saveUserName(String userName) {
        PrefUtils.putString("user_name", userName);
    }

    public static void setAddress(String address) {
        UserProfileBean profileBean = getProfile();
        profileBean.setAddress(address);
        saveProfile(profileBean);
    }

    public static void setBirthday(String birthday) {
        UserProfileBean profileBean = getProfile();
        profileBean.setBirthday(birthday);
        saveProfile(profileBean);
    }

    public static void setHeight(int height) {
        UserProfileBean profileBean = getProfile();
        profileBean.setHeight(height);
        saveProfile(profileBean);
    }

    public static void setLoveType(int loveType) {
        UserProfileBean profileBean = getProfile();
        profileBean.setLoveType(loveType);
        saveProfile(profileBean);
    }

    public static void setNickname(String nickname) {
        UserProfileBean profileBean = getProfile();
        profileBean.setNickname(nickname);
        saveProfile(profileBean);
    }

    public static void setSignature(String signature) {
        UserProfileBean profileBean = getProfile();
        profileBean.setSignature(signature);
        saveProfile(profileBean);
    }

    public static void recordBlockAction(UserBlockActionResult blockActionResult) {
        // Records with an unknown action value or an empty end time are dropped without being
        // stored.
        UserBlockAction action = UserBlockAction.fromValue(blockActionResult.getAction());
        if (action == null) {
            return;
        }

        String endTime = blockActionResult.getEndTime();
        if (AppUtils.isEmpty(endTime)) {
            return;
        }

        // The parsed end time is compared with System.currentTimeMillis in getBlockAction, so it
        // has to be epoch milliseconds.
        blockActionResult.setExpired(AppUtils.parseDateTime(endTime));
        // put replaces any earlier record for the same action.
        blockActions.put(action, blockActionResult);
    }

    public static void clearDeviceInfo() {
        deviceInfo = null;
    }

    public static synchronized void clearTencentSig() {
        // Clears both cache and prefs, so getTencentSig cannot reload the old sig.
        tencentSig = null;
        PrefUtils.remove("tencent.user.sig.token");
    }

    public static synchronized void clearBlockActions() {
        blockActions.clear();
    }

    public static String getLocale() {
        return locale;
    }

    public static synchronized AliyunOssToken getOssToken() {
        // Returns null rather than an expired token; the check may also restore the token from
        // prefs or drop the cached one.
        if (checkOssTokenNeedsRefresh(false)) {
            return null;
        }

        return ossToken;
    }

    public static DeviceInfoResult getDeviceInfo() {
        return deviceInfo;
    }

    public static String getLanguageTag(Context context) {
        String language = PrefUtils.getString("language.type");
        // Falls back to the system locale's language when no language was saved; a null context
        // skips the fallback and returns whatever the pref held.
        if (AppUtils.isEmpty(language) && context != null) {
            language = context.getResources().getConfiguration().locale.getLanguage();
        }

        // Any language starting with zh becomes zh-CN, so "zh" or "zh-HK" both give "zh-CN";
        // anything else, such as "en", is returned unchanged.
        if (!AppUtils.isEmpty(language) && language.startsWith("zh")) {
            //默认大陆设备简体中文
            return "zh-CN";
        }

        return language;
    }

    public static synchronized String getTencentSig() {
        // Reloads from prefs only when the cached value is empty; otherwise the cached value wins.
        if (AppUtils.isEmpty(tencentSig)) {
            tencentSig = PrefUtils.getString("tencent.user.sig.token");
        }

        return tencentSig;
    }

    public static UserBlockActionResult getBlockAction(UserBlockAction action) {
        // Returns null for an unrecorded action, a record with no expiry, or an expired one;
        // expired records are also removed here.
        UserBlockActionResult blockActionResult = blockActions.get(action);
        if (blockActionResult == null) {
            return null;
        }

        Long expired = blockActionResult.getExpired();
        if (expired == null) {
            return null;
        }

        // An expiry equal to the current time already counts as expired.
        if (expired <= System.currentTimeMillis()) {
            blockActions.remove(action);
            return null;
        }

        return blockActionResult;
    }

    public static String getUserId() {
        UserProfileBean userProfile = getProfile();
        if (userProfile != null) {
            return userProfile.getUserId();
        }

        return null;
    }

    public static synchronized UserProfileBean getProfile() {
        if (userProfile != null) {
            return userProfile;
        }

        // Parsed only when stored JSON exists, then cached, so later calls skip prefs.
        String userProfileJson = PrefUtils.getString("user_base_info");
        if (!AppUtils.isEmpty(userProfileJson)) {
            userProfile = new Gson().fromJson(userProfileJson, UserProfileBean.class);
        }
        return userProfile;
    }

    public static String getUserName() {
        return PrefUtils.getString("user_name");
    }

    public static boolean isVerified() {
        return verified;
    }

    public static boolean isOnline() {
        return online;
    }

    /**
     * Accounts log in with a mobile number only; the email endpoints have no login screen.
     */
    public static String getLoginType() {
        return "mobile";
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static boolean isShowToyPic() {
        return showToyPic;
    }

    /**
     * Resets the sig in cache and prefs plus the block actions, but only the cached profile, OSS
     * token and device info; user_base_info and aliyun.token stay in prefs, so getProfile and the
     * token check can reload them.
     */
    public static synchronized void clearSession() {
        clearTencentSig();
        clearBlockActions();

        userProfile = null;
        ossToken = null;
        tencentSig = null;
        deviceInfo = null;
    }

    /**
     * Returns true when a new OSS token is needed. Logged-out sessions always get false. A missing
     * cache is restored from the Base64-encoded JSON under aliyun.token; a decode or parse error
     * deletes that pref and leaves no token.
     */
    public static boolean checkOssTokenNeedsRefresh(boolean expireTenMinutesEarly) {
        if (!loggedIn) {
            return false;
        }

        boolean fromSaved = false;
        if (ossToken == null) {
            String tokenStr = PrefUtils.getString("aliyun.token");
            if (!TextUtils.isEmpty(tokenStr)) {
                try {
                    byte[] decode = Base64.decode(tokenStr, 0);
                    ossToken = new Gson().fromJson(new String(decode), AliyunOssToken.class);
                    fromSaved = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    PrefUtils.remove("aliyun.token");
                    ossToken = null;
                }
            }
        }

        if (ossToken == null) {
            // Nothing cached and nothing restorable means a token must be requested.
            return true;
        }

        String expiration = ossToken.getExpiration();

        Calendar savedDate = Calendar.getInstance();
        try {
            //验证日期时间处理
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // Uses the same pattern saveOssToken writes; a string that does not match throws, and
            // the catch below treats that as needing a refresh.
            Date parse = simpleDateFormat.parse(expiration);
            if (parse == null) {
                Logger.debug("AppRuntimeData", "oss 时间解析失败:" + expiration);
                return true;
            }

            savedDate.setTime(parse);

            /*记录保存的token过期时间*/
            String strSaved = String.format(Locale.ENGLISH, "%d-%02d-%02d %02d:%02d:%02d",
                    savedDate.get(Calendar.YEAR),
                    savedDate.get(Calendar.MONTH) + 1,
                    savedDate.get(Calendar.DAY_OF_MONTH),
                    savedDate.get(Calendar.HOUR_OF_DAY),
                    savedDate.get(Calendar.MINUTE),
                    savedDate.get(Calendar.SECOND));

            Calendar currentDate = Calendar.getInstance();
            /*记录当前的当前时间*/
            String strCurrent = String.format(Locale.ENGLISH, "%d-%02d-%02d %02d:%02d:%02d",
                    currentDate.get(Calendar.YEAR),
                    currentDate.get(Calendar.MONTH) + 1,
                    currentDate.get(Calendar.DAY_OF_MONTH),
                    currentDate.get(Calendar.HOUR_OF_DAY),
                    currentDate.get(Calendar.MINUTE),
                    currentDate.get(Calendar.SECOND));

            // Example: expiration 12:40:00 with the shift on counts as expired from 12:30:01,
            // since 12:40:01 is later; without the shift it stays valid until 12:40:00.
            if (expireTenMinutesEarly) {
                /*时间推延10分钟，提前发起OSS token刷新流程*/
                currentDate.add(Calendar.MINUTE, 10);
            }

            // Only a strictly later current time means expired; then the cached token is dropped
            // but its pref is kept.
            if (currentDate.compareTo(savedDate) > 0) {
                Logger.info("AppRuntimeData", "保存的aliyun oss token 已过期 strSaved:" + strSaved + " strCurrent:" + strCurrent);
                ossToken = null;
                return true;
            }

            // fromSaved is set only in this call, so the event is posted by the call that restored
            // a still-valid token from prefs, not on later checks of the cached one.
            if (fromSaved) {
                //当前从本地恢复的token,发状态更新消息
                EventBus.getDefault().post(new AliyunOssTokenFirstCreatedEvent());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ossToken = null;
            return true;
        }

        return false;
    }

    /**
     * Goes through getTencentSig, so it also loads a stored sig into the cache when the cache is
     * empty.
     */
    public static synchronized boolean hasTencentSig() {
        return !AppUtils.isEmpty(getTencentSig());
    }

    //空实现
    public static void ignoreFlag(boolean flag) {
    }

    //空实现
    public static void ignoreText(String text) {
    }
}
