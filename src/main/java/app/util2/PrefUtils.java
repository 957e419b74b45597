/*
 * Gives static read and write access to the app's one private SharedPreferences file, fetching the
 * context from AppContext on every call. When no context is available, reads return their default
 * (an empty string, false or the given value) and writes and removals are dropped without notice.
 * Every write goes through apply, so it is queued asynchronously and may not be on disk when the
 * method returns. saveOssToken encodes the token as JSON and then Base64 before storing it through
 * putString.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import app.core.AppContext;

import com.britenix.ekou.common.response.AliyunOssToken;
import com.google.gson.Gson;

/**
 * SharedPreferences 工具，使用应用上下文
 */
public class PrefUtils {
    /**
     * Changing this name points every helper at a different, empty preferences file.
     */
    public static final String PREF_NAME = "uekou_prefs";

    public static SharedPreferences getPrefs() {
        Context context = AppContext.getInstance().getContext();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        SharedPreferences prefs = getPrefs();
        // A missing key and a missing context both read as the empty string, so callers cannot
        // tell them apart.
        return prefs == null ? "" : prefs.getString(key, "");
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences prefs = getPrefs();
        return prefs == null ? defValue : prefs.getBoolean(key, defValue);
    }

    public static void putString(String key, String value) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public static void putLong(String key, long value) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            prefs.edit().putLong(key, value).apply();
        }
    }

    public static void remove(String key) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            prefs.edit().remove(key).apply();
        }
    }

    /**
     * 以 Base64(JSON) 保存到 "aliyun.token"，UserSession 按同样格式读取
     */
    public static void saveOssToken(AliyunOssToken token) {
        String json = new Gson().toJson(token);
        // NO_WRAP keeps the encoded token on one line, with no line breaks inserted every 76
        // characters.
        putString("aliyun.token", Base64.encodeToString(json.getBytes(), Base64.NO_WRAP));
    }
}
