/*
 * Static helpers shared by the app's screens: resolving a device model code and serial from the
 * session's device info, checking and explaining permissions, formatting counts and block notices,
 * opening screens, showing popups, and logging out. The device helpers feed openWavePlayback,
 * which downloads and plays a recording only when a device is connected and its model code matches
 * the recording's. Block status flows from loadBlockAction into UserSession, and
 * formatBlockActionText turns a result into the text that showBlockActionPopup displays. Apart
 * from the modelCodes table, state lives in UserSession, UserInfo, preferences and AppContext, and
 * logout clears these in a fixed order.
 */
package app.action;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.ble2.GameSession;
import app.listener.BlockActionListener;
import app.callback.DownloadCallback;
import app.callback.SubscriberCallback;

import app.api.ApiClient;
import app.core.AppContext;
import app.core.UserSession;
import app.popup.ForbiddenPlayPopup;
import app.popup.RankAwardPopup;
import app.popup.SimpleConfirmPopup;
import app.util2.AppCleaner;
import app.util2.AppUtils;
import app.util2.PrefUtils;
import app.util2.ToastUtils;

import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.hardware_lib.result.DeviceInfoResult;
import com.sevenblock.uekou.R;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.britenix.ekou.activity.GamePlaybackActivity;
import com.britenix.ekou.activity.LoginActivity;
import com.britenix.ekou.activity.MainActivity;
import com.britenix.ekou.activity.UserProfileActivity;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.common.alioss.AliyunOssManager;
import com.britenix.ekou.common.api.ApiException;
import com.britenix.ekou.common.response.AwardItemList;
import com.britenix.ekou.common.response.UserBlockActionResult;
import com.britenix.ekou.constants.IJoyDirType;
import com.britenix.ekou.constants.UserBlockAction;
import com.britenix.ekou.im.UserInfo;
import com.britenix.ekou.im.chat.ChatActivity;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;
import com.britenix.ekou.ui.CustomHintOKDialog;
import com.zhpan.bannerview.BannerViewPager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppHelper {
    /**
     * Maps a device's model byte to a model code. It is consulted only when the serial begins with
     * "fff"; a byte missing from the table falls back to "703" in resolveModelCode.
     */
    public static final Map<Byte, String> modelCodes = new HashMap<Byte, String>() { //判断设备型号的code
        {
            put((byte) 0, "703");
            put((byte) 2, "705");
        }
    };

    /**
     * Model code of the device currently held by UserSession, or null when no device info or
     * serial is stored.
     */
    public static String getModelCode() {
        DeviceInfoResult deviceInfoResult = UserSession.getDeviceInfo();
        return resolveModelCode(deviceInfoResult);
    }

    /**
     * Uses the first three characters of the serial as the model code, unless they are "fff", in
     * which case the model byte is looked up in modelCodes. For example, serial "abc123" gives
     * "abc"; serial "fff123" with byte 2 gives "705"; with byte 1, which is absent from the table,
     * it gives "703". A serial of one or two characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public static String resolveModelCode(DeviceInfoResult deviceInfoResult) {
        if (deviceInfoResult == null || AppUtils.isEmpty(deviceInfoResult.getSn())) {
            return null;
        }

        String modelCode;
        String prefix = deviceInfoResult.getSn().substring(0, 3);
        byte modelByte = deviceInfoResult.getModelByte();
        if (prefix.equals("fff")) {
            modelCode = modelCodes.get(modelByte);
            if (modelCode == null) {
                modelCode = "703";
            }

        } else {
            modelCode = prefix;
        }

        return modelCode;
    }

    /**
     * Whether fine or coarse location is granted, which a location request needs.
     */
    public static boolean hasLocationPermission(Context context) {
        // Either grant is enough; the coarse check runs only when fine location is not granted.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether url has the scheme and host of page, so that it lies on the page's own site.
     */
    public static boolean isSameSite(String page, String url) {
        // Only scheme and host are compared, so port, path and query are ignored. Two strings that
        // both lack a scheme and host also match, because TextUtils.equals treats two nulls as
        // equal.
        Uri pageUri = Uri.parse(page);
        Uri target = Uri.parse(url);
        return TextUtils.equals(pageUri.getScheme(), target.getScheme()) && TextUtils.equals(pageUri.getHost(), target.getHost());
    }

    /**
     * permissions and grantResults are parallel arrays, as delivered to a permission result
     * callback. The loop stops at the first denial and shows a toast only for that permission, and
     * only if permissionErrorTip knows it; later denials show nothing. An empty grantResults
     * yields true.
     */
    public static boolean allPermissionsGranted(BaseActivity activity,
            String[] permissions, int[] grantResults) {
        boolean granted = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                granted = false;

                int permissionTip = permissionErrorTip(permissions[i]);
                if (permissionTip > 0) {
                    ToastUtils.showShortToastById(permissionTip);
                }

                break;
            }
        }

        return granted;
    }

    /**
     * Plays a recorded wave in GamePlaybackActivity. It first requires a connected GameSession
     * with device info, and shows the forbidden-play popup otherwise. It then requires modelCode
     * to equal the current device's code, and shows the mismatch dialog otherwise; modelCode must
     * not be null. When both checks pass, it bumps the play count and downloads the file, and only
     * a successful download opens playback with the local path and duration.
     */
    public static void openWavePlayback(final BaseActivity activity,
            final String filename, String recordId, final int duration, String modelCode) {
        GameSession gameSession = GameSession.getInstance();
        if (gameSession.isConnected() && UserSession.getDeviceInfo() != null) {
            String curModelCode = getModelCode();
            if (!modelCode.equals(curModelCode)) {
                // not playback if both are different devices
                showModelMismatchDialog(activity, activity.getWindow().getDecorView());
                return;
            }
        } else {
            showForbiddenPlayPopup(activity, activity.getWindow().getDecorView());
            return;
        }

        SubscriberCallback<Object> callback = new SubscriberCallback<Object>() {

            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFailure(HttpFailedReason httpFailedReason, Throwable e) {

            }
        };
        ProgressSubscriberWrapper<Object> wrapper
                = new ProgressSubscriberWrapper(activity, false, callback, activity.getLifecycle());

        // The play count request is sent before the download starts, and its result is ignored by the
        // empty callback.
        ApiClient.getInstance().increaseWaveCount(recordId).subscribe(wrapper);

        // The download starts right after the count request without waiting for it, so playback
        // can still open if counting fails.
        AliyunOssManager.getInstance().download(
                IJoyDirType.WAVE, filename, true, new DownloadCallback<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(long soFarSize, long totalSize, int progress) {

                    }

                    @Override
                    public void onSuccess(String filePath) {
                        Intent intent = new Intent(activity, GamePlaybackActivity.class);
                        intent.putExtra("extra.wave_file.local_path", filePath);
                        intent.putExtra("extra.wave_duration", duration);
                        // playback game
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onError(String message) {
                        // Errors without a message are silent; any other error becomes a short
                        // toast.
                        if (message != null) {
                            ToastUtils.showShortToast(message);
                        }
                    }
                });
    }

    /**
     * 查询用户在该动作上的封禁状态
     */
    public static void loadBlockAction(Context context, UserBlockAction action) {
        // On success the result is stored through UserSession.recordBlockAction; a failure records
        // nothing.
        SubscriberCallback callback = new SubscriberCallback<UserBlockActionResult>() {
            @Override
            public void onSuccess(UserBlockActionResult data) {
                UserSession.recordBlockAction(data);
            }

            @Override
            public void onFailure(HttpFailedReason httpFailedReason, Throwable e) {
                if (e instanceof ApiException) {
                    int code = ((ApiException) e).code;
                }
            }
        };

        // The wrapper follows the whole process lifecycle rather than any one screen's, so the
        // request does not depend on the caller's activity staying alive.
        @SuppressLint("RestrictedApi")
        ProgressSubscriberWrapper<UserBlockActionResult> wrapper
                = new ProgressSubscriberWrapper(context, false, callback, ProcessLifecycleOwner.get().getLifecycle());

        ApiClient.getInstance().getBlockActionResult(action).subscribe(wrapper);
    }

    public static String formatFansCount(Context context, long fans) {
        // Fills the fans_count pattern with the count, formatted for the default locale.
        String pattern = context.getString(R.string.fans_count);
        return String.format(Locale.getDefault(), pattern, fans);
    }

    public static String formatFollowingCount(Context context, long following) {
        // Same as formatFansCount, but uses the following_count pattern.
        String pattern = context.getString(R.string.following_count);
        return String.format(Locale.getDefault(), pattern, following);
    }

    /**
     * Builds the block notice from the prefix, the action's label from the user_block_action
     * array, the second prefix, a newline and the normalized end time. A null or out-of-range
     * action index falls back to entry 0; for example, action 7 with a five-entry array shows
     * entry 0.
     */
    public static String formatBlockActionText(BaseActivity activity, UserBlockActionResult result) {
        String[] actions = activity.getResources().getStringArray(R.array.user_block_action);
        Integer index = result.getAction();

        String actionString = actions[index == null || index < 0 || index >= actions.length ? 0 : index];
        String endTime = AppUtils.normalizeDateTime(result.getEndTime());

        return String.format("%s%s, %s:\n%s",
                activity.getResources().getString(R.string.block_action_prefix),
                actionString,
                activity.getResources().getString(R.string.block_action_prefix_2),
                endTime);
    }

    public static String getDeviceSn() {
        DeviceInfoResult deviceInfoResult = UserSession.getDeviceInfo();
        return extractSn(deviceInfoResult);
    }

    /**
     * Returns null when the device info is null, and otherwise the serial exactly as stored.
     */
    public static String extractSn(DeviceInfoResult deviceInfoResult) {
        if (deviceInfoResult == null) {
            return null;
        }

        return deviceInfoResult.getSn();
    }

    /**
     * Maps a permission name to the string resource of its denial tip. Storage read and write
     * share one tip, as do coarse and fine location. Any other permission gives -1, which
     * allPermissionsGranted skips by checking for a positive id.
     */
    public static int permissionErrorTip(String permission) {
        if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            return R.string.tip_audio_permission_error;
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return R.string.tip_external_storage_permission_error;
        } else if (Manifest.permission.CAMERA.equals(permission)) {
            return R.string.tip_camera_permission_error;
        } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)
                || Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
            return R.string.tip_location_permission_error;
        }

        return -1;
    }

    /**
     * Opens MainActivity with start fragment 1 and finding page 0, then finishes the caller.
     * context must be a BaseActivity, or the cast throws ClassCastException.
     */
    public static void openMainHome(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("extra.start.fragment", 1);
        intent.putExtra("extra.finding.fragment.page", 0);
        context.startActivity(intent);
        ((BaseActivity) context).finish();
    }

    public static void openFindingPage(Context context, int page) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("extra.start.fragment", 1);
        intent.putExtra("extra.finding.fragment.page", 1);
        // This put uses the same key as the line above and replaces it, so MainActivity receives
        // the given page. As in openMainHome, context must be a BaseActivity.
        intent.putExtra("extra.finding.fragment.page", page);
        context.startActivity(intent);
        ((BaseActivity) context).finish();
    }

    /**
     * Signs the user out. It clears the token and auto-login, removes the stored preference keys
     * and clears UserSession, then logs out of IM, stops token refresh and releases IM before
     * opening LoginActivity.
     */
    public static void logout(Context context) {
        UserInfo userInfo = UserInfo.getInstance();
        userInfo.setToken("");
        userInfo.setAutoLogin(false);
        PrefUtils.remove("use.gesture.lock");
        PrefUtils.remove("gesture.password");
        PrefUtils.remove("user_base_info");
        PrefUtils.remove("access.token");
        PrefUtils.remove("link.url");
        PrefUtils.remove("use.gesture.lock");
        PrefUtils.remove("aliyun.token");
        PrefUtils.remove("language.type");
        UserSession.clearSession();
        UserSession.setLoggedIn(false);

        // 释放一些数据
        AppContext.getInstance().logoutIm();
        AppContext.getInstance().stopTokenRefresh();
        AppContext.getInstance().releaseIm();

        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every existing activity in the task, so
        // pressing back cannot return to a signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);

        // Runs last, after LoginActivity has already been requested.
        AppCleaner.clear();
    }

    /**
     * aspectRatio is height over width: a 1080-pixel-wide banner with ratio 0.5 gets height 540.
     * Before layout the width is 0, which gives height 0, so the banner must already be measured.
     */
    public static void setBannerAspectRatio(BannerViewPager bannerViewPager, float aspectRatio) {
        int width = bannerViewPager.getWidth();
        int height = (int) (width * aspectRatio);
        ViewGroup.LayoutParams params = bannerViewPager.getLayoutParams();

        params.height = height;
        bannerViewPager.setLayoutParams(params);
        bannerViewPager.requestLayout();
    }

    /**
     * When finding is true it uses the finding popup colour with light icons; otherwise it uses
     * the main menu colour with dark icons.
     */
    public static void setNavigationBarStyle(Activity activity, boolean finding) {
        if (!finding) {
            ImmersionBar.with(activity)
                    .navigationBarColor(R.color.color_main_menu)
                    .navigationBarDarkIcon(true, 0.0f)
                    .init();
        } else {
            ImmersionBar.with(activity)
                    .navigationBarColor(R.color.color_finding_status_popup_bg)
                    .navigationBarDarkIcon(false, 0.0f)
                    .init();
        }
    }

    /**
     * Shows the block notice as a full-window popup centred on the decor view. The cancel button
     * is hidden and the confirm button is greyed out.
     */
    public static void showBlockActionPopup(BaseActivity activity, UserBlockActionResult result,
            BlockActionListener listener) {
        final SimpleConfirmPopup simpleConfirmPopup = new SimpleConfirmPopup(activity,
                listener);
        TextView cancelButton = simpleConfirmPopup.getCancelButton();
        cancelButton.setVisibility(View.GONE);
        simpleConfirmPopup.grayOutConfirm();


        TextView mainText = simpleConfirmPopup.getMainText();
        mainText.setText(formatBlockActionText(activity, result));
        simpleConfirmPopup.showAtLocation(activity.getWindow().getDecorView(),
                Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Shows a ForbiddenPlayPopup. The popup is returned so callers can
     * dismiss it.
     */
    public static PopupWindow showForbiddenPlayPopup(Context context, View view) {
        PopupWindow popupWindow = new ForbiddenPlayPopup(context);
        // view serves only as the parent for positioning; the popup is centred at full size.
        popupWindow.showAtLocation(view, Gravity.CENTER,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return popupWindow;
    }

    public static void showAwardPopup(final Context context, final View parentView, List<AwardItemList> awards) {
        // Shows the awards in a full-size popup centred on parentView; no reference is kept after
        // it is shown.
        final RankAwardPopup rankAwardPopup = new RankAwardPopup(context, awards);
        rankAwardPopup.showAtLocation(parentView,
                Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public static void showModelMismatchDialog(BaseActivity activity, View view) {
        // The confirm listener is empty, so the dialog only informs; activity.showDialog displays
        // it.
        CustomHintOKDialog customHintOKDialog = new CustomHintOKDialog(activity,
                activity.getString(R.string.device_model_not_match),
                new CustomHintOKDialog.CustomHintOKListener() {
                    @Override
                    public void onConfirm() {
                    }
                });
        activity.showDialog(customHintOKDialog);
    }

    /**
     * 打开聊天页面
     */
    public static void openChat(Context mContext, ChatInfo chatInfo) {
        Intent intent = new Intent(mContext, ChatActivity.class);
        intent.putExtra("chatInfo", chatInfo);
        // NEW_TASK lets this work when mContext is not an activity, such as an application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * 打开与指定用户的聊天页面
     */
    public static void openChatWith(Context context, String userId, String name) {
        // Builds a ChatInfo keyed by userId and titled with name, then delegates to openChat.
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(1);
        chatInfo.setId(userId);
        chatInfo.setChatName(name);
        openChat(context, chatInfo);
    }

    /**
     * 打开用户个人资料页
     */
    public static void openUserProfile(Context context, String userId) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra("extra.user_id", userId);
        context.startActivity(intent);
    }

    /**
     * 打开用户个人资料页
     */
    public static void openUserLoveProfile(Context context, String loveId) {
        // Opens the same screen as openUserProfile, but passes the id under extra.user_love_id
        // instead of extra.user_id.
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra("extra.user_love_id", loveId);
        context.startActivity(intent);
    }

}
