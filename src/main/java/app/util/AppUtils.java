/*
 * Static helpers collected in one class: they end a login session, style text and system bars,
 * show popups and wheel pickers, build navigation intents, wrap IM friend requests, validate login
 * input and map device info to a model code. The device path runs from UserSession's cached
 * DeviceInfoResult through parseDeviceModel and the static modelCodes table into playWaveMessage.
 * playWaveMessage must pass its connection and model checks before it counts the play and
 * downloads the wave file. The love-type helpers rely on index-aligned name and value arrays
 * chosen by the same gender test. Network calls go through ApiService, subscribed with
 * ProgressSubscriberWrapper, and their results reach UserSession or start a new activity.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.ble2.GameSession;
import base.module.country.picker.CountryCode;
import app.core.AppContext;
import app.core.UserSession;
import app.listener.BlockActionListener;
import app.callback.DownloadCallback;
import app.net.api.ApiService;
import app.util2.AppCleaner;
import app.util2.ApkInstallUtils;
import app.util2.Logger;
import app.util2.PrefUtils;
import app.util2.ToastUtils;
import app.popup.ForbiddenPlayPopup;
import app.popup.RankAwardPopup;
import app.popup.SimpleConfirmPopup;
import app.callback.SubscriberCallback;
import app.toy.ToyModelRegistry;

import com.github.gzuliyujiang.wheelpicker.OptionPicker;
import com.github.gzuliyujiang.wheelpicker.contract.OnOptionPickedListener;
import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.hardware_lib.result.DeviceInfoResult;
import com.sevenblock.uekou.R;
import com.tencent.imsdk.v2.V2TIMFriendAddApplication;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.util.ScreenUtil;
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIC2CChatActivity;
import com.britenix.ekou.activity.GameHyperLinksControllerActivity;
import com.britenix.ekou.activity.GamePlaybackActivity;
import com.britenix.ekou.activity.LoginActivity;
import com.britenix.ekou.activity.MainActivity;
import com.britenix.ekou.activity.UserProfileActivity;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.common.alioss.AliyunOssManager;
import com.britenix.ekou.common.api.ApiException;
import com.britenix.ekou.common.response.AwardItemList;
import com.britenix.ekou.common.response.ToyModel;
import com.britenix.ekou.common.response.UserBlockActionResult;
import com.britenix.ekou.constants.IJoyDirType;
import com.britenix.ekou.constants.UserBlockAction;
import com.britenix.ekou.constants.UserGender;
import com.britenix.ekou.constants.UserLoveType;
import com.britenix.ekou.im.UserInfo;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;
import com.britenix.ekou.ui.CustomHintOKDialog;
import com.zhpan.bannerview.BannerViewPager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppUtils {

    /**
     * Compares only the language part, so any region of Chinese such as zh-TW counts; a null
     * locale yields false instead of throwing.
     */
    public static boolean isChineseLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null && locale.getLanguage().equalsIgnoreCase("zh");
    }

    /**
     * The literal-first equals returns false rather than throwing when the session holds no login
     * type.
     */
    public static boolean isMobileAccount() {
        return "mobile".equals(UserSession.getLoginType());
    }

    /**
     * Tears down the login in a fixed order: stored preferences first, then the in-memory session
     * and auto-login flag, then the IM connection and token refresh, and only then the jump to
     * LoginActivity, so the login screen starts with token and session already cleared.
     */
    public static void logout(Context context) {
        PrefUtils.remove("use.gesture.lock");
        PrefUtils.remove("gesture.password");

        PrefUtils.remove("user_base_info");
        PrefUtils.remove("access.token");
        PrefUtils.remove("link.url");
        PrefUtils.remove("use.gesture.lock");

        PrefUtils.remove("aliyun.token");

        PrefUtils.remove("language.type");

        UserSession.clearSession();
        UserInfo.getInstance().setAutoLogin(false);

        AppContext.getInstance().logoutIm();
        AppContext.getInstance().stopTokenRefresh();
        AppContext.getInstance().releaseIm();

        Intent starter = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK drops every
        // activity already in the task so back cannot return to a logged-in page.
        starter.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
        );
        context.startActivity(starter);
        AppCleaner.clear();
    }

    /**
     * Height is derived from the current width, so this must run after layout; before layout
     * getWidth is 0 and the banner is set to 0 height. Example: width 1080 px with ratio 0.5 gives
     * 540 px.
     */
    public static void resizeBannerHeight(BannerViewPager bannerViewPager, float ratio) {
        int bannerHeight = (int) (bannerViewPager.getWidth() * ratio);
        ViewGroup.LayoutParams lp = bannerViewPager.getLayoutParams();
        lp.height = bannerHeight;
        bannerViewPager.setLayoutParams(lp);
        bannerViewPager.requestLayout();
    }

    /**
     * false selects the main-menu bar colour with dark icons, true the popup-background colour
     * with light icons; init applies the chosen settings to the activity's window.
     */
    public static void setNavigationBarStyle(Activity activity, boolean notInListPage) {
        if (!notInListPage) {
            ImmersionBar.with(activity).navigationBarColor(R.color.color_main_menu)
                        .navigationBarDarkIcon(true, 0f)
                        .init();
        } else {
            ImmersionBar.with(activity)
                        .navigationBarColor(R.color.color_finding_status_popup_bg)
                        .navigationBarDarkIcon(false, 0f)
                        .init();
        }
    }

    /**
     * The gradient runs vertically from y 0 to the text size in pixels, first colour at the top;
     * CLAMP repeats the edge colours beyond that height, so text below the first line keeps the
     * bottom colour.
     */
    public static void applyGreenGradientText(TextView tv) {
        int[] colors = new int[]{Color.parseColor("#6FCAC1"), Color.parseColor("#5EB9CE")};
        float[] offset = new float[]{0f, 1f};

        LinearGradient lg = new LinearGradient(
                0f,
                0,
                0f,
                tv.getPaint().getTextSize(),
                colors,
                offset,
                Shader.TileMode.CLAMP
        );

        // The shader is set on the TextView's own paint, so it stays until replaced, and
        // invalidate forces a redraw that uses it.
        tv.getPaint().setShader(lg);
        tv.invalidate();
    }

    /**
     * Same vertical gradient as applyGreenGradientText; the non-male branch uses that helper's two
     * colours in reverse order, so its gradient is flipped relative to it.
     */
    public static void applyGradientText(TextView tv, boolean male) {
        int[] colors;

        if (male) {
            colors = new int[]{Color.parseColor("#695AAD"), Color.parseColor("#A86AB3")};
        } else {
            colors = new int[]{Color.parseColor("#5EB9CE"), Color.parseColor("#6FCAC1")};
        }

        float[] offset = new float[]{0f, 1f};

        LinearGradient lg = new LinearGradient(
                0f,
                0,
                0f,
                tv.getPaint().getTextSize(),
                colors,
                offset,
                Shader.TileMode.CLAMP
        );

        tv.getPaint().setShader(lg);
        tv.invalidate();
    }


    /**
     * Hides the cancel button so the popup offers only its confirm action, fills the text from
     * buildBlockMessage and centres the popup over the decor view.
     */
    public static void showBlockActionPopup(
            BaseActivity activity,
            UserBlockActionResult response,
            BlockActionListener listener
    ) {
        SimpleConfirmPopup popup = new SimpleConfirmPopup(activity, listener);
        popup.getCancelButton().setVisibility(View.GONE);

        popup.getMainText().setText(buildBlockMessage(activity, response));

        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, -1, -1);
    }


    /**
     * Skips show entirely while the screen is off; the dialog is not queued, so a call made then
     * is lost.
     */
    public static void showDialogIfAllowed(Dialog dialog) {
        if (!((PowerManager) dialog.getContext().getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
            return;
        }

        dialog.show();
    }

    public static void showForbiddenPlayPopup(Context context, View parent) {
        new ForbiddenPlayPopup(context).showAtLocation(parent, Gravity.CENTER, -1, -1);
    }

    public static void showAwardPopup(Context context, View parent, List<AwardItemList> prizes) {
        new RankAwardPopup(context, prizes).showAtLocation(parent, Gravity.CENTER, -1, -1);
    }

    /**
     * Names and values come from arrays picked by the same gender test, so picker position i
     * corresponds to value i.
     */
    public static void showLoveTypePicker(
            Activity activity,
            UserGender gender,
            UserLoveType selectedLoveType,
            OnOptionPickedListener listener
    ) {
        Object[] data = getLoveTypeNames(activity, gender);
        int[] loveTypes = getLoveTypeValues(activity, gender);

        OptionPicker picker = new OptionPicker(activity);
        picker.setData(data);

        // Finds the index of the selected value; if it is absent, pos stays 0 and the first entry
        // is preselected. Example: values {1, 2, 3} with selected value 3 gives position 2.
        if (selectedLoveType != null) {
            int pos = 0;
            int loveType = selectedLoveType.getValue();

            for (int i = 0; i < loveTypes.length; i++) {
                if (loveType == loveTypes[i]) {
                    pos = i;
                    break;
                }
            }

            picker.setDefaultPosition(pos);
        }

        TextView okButton = picker.getOkView();
        okButton.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
        picker.setOnOptionPickedListener(listener);
        picker.setAnimationStyle(R.style.pop_bot_style);
        picker.show();
    }


    /**
     * Goes through showDialogIfAllowed, so with the screen off the message never appears;
     * confirming runs an empty listener.
     */
    public static void showDeviceMismatchDialog(Activity activity, View view) {
        CustomHintOKDialog.CustomHintOKListener listener = new CustomHintOKDialog.CustomHintOKListener() {
            @Override public void onConfirm() {
            }
        };
        String msg = activity.getString(R.string.device_model_not_match);
        Dialog tip = new CustomHintOKDialog(activity, msg, listener);
        showDialogIfAllowed(tip);
    }

    /**
     * NEW_TASK allows a non-activity context; the chat id, chat type 1 and display name travel as
     * extras.
     */
    public static void openChatActivity(Context context, String chatId, String chatName) {
        Intent intent = new Intent(context, TUIC2CChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatType", 1);
        intent.putExtra("chatName", chatName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The two profile entry points put different extra keys, so these helpers hand the profile
     * screen either a user id or a love id, never both.
     */
    public static void openUserProfile(Context context, String userId) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra("extra.user_id", userId);
        context.startActivity(intent);
    }

    public static void openUserProfileByLoveId(Context context, String loveId) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra("extra.user_love_id", loveId);
        context.startActivity(intent);
    }

    /**
     * Builds a friend request for one user id with add source android and hands it to the IM SDK's
     * friendship manager; the outcome arrives only through callBack.
     */
    public static void addFriend(
            String id,
            V2TIMValueCallback<V2TIMFriendOperationResult> callBack
    ) {
        V2TIMFriendAddApplication application = new V2TIMFriendAddApplication(id);
        application.setAddSource("android");
        V2TIMManager.getFriendshipManager().addFriend(application, callBack);
    }

    /**
     * Null or empty input fails first with its own toast; otherwise the length must be 6 to 18
     * inclusive. Example: 5 characters fails, 18 passes, 19 fails. Success returns true without a
     * toast.
     */
    public static boolean validatePassword(Context ctx, String password) {
        if (TextUtils.isEmpty(password)) {
            String msg = ctx.getString(R.string.input_login_password);
            ToastUtils.showShortToast(msg);
            return false;
        }

        if (password.length() < 6 || password.length() > 18) {
            String msg = ctx.getString(R.string.password_length_error);
            ToastUtils.showShortToast(msg);
            return false;
        }

        return true;
    }


    /**
     * Stops at the first denied result, toasting the matching message when getPermissionErrorRes
     * knows the permission; permissions and grantResults are read by the same index. An empty
     * grantResults array returns true.
     */
    public static boolean checkPermissions(
            BaseActivity activity,
            String[] permissions,
            int[] grantResults
    ) {
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                int resId = getPermissionErrorRes(permissions[i]);

                // -1 marks an unmapped permission: the check still fails but no toast is shown.
                if (resId > 0) {
                    ToastUtils.showShortToastById(resId);
                }

                return false;
            }
        }

        return true;
    }

    /**
     * An empty account fails with a toast matching the mode; after that only the check for the
     * chosen mode decides, although both the phone and email checks run.
     */
    public static boolean validateAccount(
            Context ctx,
            String account,
            CountryCode countryCode,
            boolean isMobile
    ) {
        if (isMobile) {
            if (TextUtils.isEmpty(account)) {
                ToastUtils.showShortToast(ctx.getString(R.string.input_login_mobile));
                return false;
            }
        } else {
            if (TextUtils.isEmpty(account)) {
                ToastUtils.showShortToast(ctx.getString(R.string.input_login_email));
                return false;
            }
        }

        // Both checks are evaluated on every call, so a phone-like account in email mode still
        // fails on the email pattern. Example: isMobile false with a well-formed email address
        // passes.
        boolean validMobile = app.util2.AppUtils.isValidPhoneForCountry(countryCode, account);
        boolean validEmail = Patterns.EMAIL_ADDRESS.matcher(account).matches();

        if (isMobile && !validMobile) {
            ToastUtils.showShortToast(ctx.getString(R.string.enter_correct_mobile_number));
            return false;
        }

        if (!isMobile && !validEmail) {
            ToastUtils.showShortToast(ctx.getString(R.string.enter_correct_email_number));
            return false;
        }

        return true;
    }

    /**
     * Wraps the single id in a one-element list for the batch delete call; per-id results come
     * back through callBack.
     */
    public static void deleteFriend(
            String id,
            V2TIMValueCallback<List<V2TIMFriendOperationResult>> callBack
    ) {
        List<String> userIdList = Arrays.asList(id);
        V2TIMManager.getFriendshipManager()
                .deleteFromFriendList(
                        userIdList,
                        1,
                        callBack
                );
    }

    /**
     * Checks run in order: connection and device info, then model match, and only then the play
     * count and the download; a failed check shows a popup or dialog and returns before any
     * request is made.
     */
    public static void playWaveMessage(
            BaseActivity activity,
            String fileUri,
            String messageId,
            int duration,
            String modelCode
    ) {
        // Playback needs both a live BLE connection and cached device info. Without either, only
        // the forbidden-play popup is shown and nothing is requested.
        if (!GameSession.getInstance().isConnected() || UserSession.getDeviceInfo() == null) {
            showForbiddenPlayPopup(activity, activity.getWindow().getDecorView());
            return;
        }

        String deviceModel = getDeviceModelCode();

        // Starts as a mismatch, so a null model code on either side, or one shorter than 3
        // characters, blocks playback. Example: modelCode 703 against device 703000 passes by
        // prefix; 705000 against 703000 fails the equality check.
        boolean deviceMismatch = true;

        // a 3-character model code only has to match the prefix of the device's code
        if (deviceModel != null && modelCode != null && deviceModel.length() >= 3 && modelCode.length() >= 3) {
            deviceMismatch =
                    modelCode.length() == 3
                            ? !deviceModel.startsWith(modelCode)
                            : !deviceModel.equals(modelCode);
        }

        if (deviceMismatch) {
            showDeviceMismatchDialog(activity, activity.getWindow().getDecorView());
            return;
        }

        // Both callbacks are empty, so the play count is sent without its outcome ever affecting
        // playback.
        SubscriberCallback callback = new SubscriberCallback() {
            @Override
            public void onSuccess(Object object) {

            }

            @Override
            public void onFailure(HttpFailedReason failedReason, Throwable e) {

            }
        };

        ProgressSubscriberWrapper subscriber = new ProgressSubscriberWrapper(
                activity,
                false,
                callback,
                activity.getLifecycle()
        );

        // The play is counted as soon as the checks pass, even if the download that follows fails.
        ApiService.getInstance().countWavePlay(messageId).subscribe(subscriber);

        DownloadCallback<String> ossDownloadCallback = new DownloadCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long currentSize, long totalSize, int progress) {

            }

            @Override
            public void onError(String message) {

                // Only a non-null error message is toasted; a null one ends the attempt silently.
                if (message != null) {
                    ToastUtils.showShortToast(message);
                }
            }

            @Override
            public void onSuccess(String filePath) {
                Intent intent = new Intent(activity, GamePlaybackActivity.class);
                intent.putExtra("extra.wave_file.local_path", filePath);
                intent.putExtra("extra.wave_duration", duration);
                activity.startActivity(intent);
            }
        };

        // The download runs independently of the countWavePlay request above. Only its success opens
        // playback, passing the local path and the caller's duration.
        AliyunOssManager.getInstance()
                .download(IJoyDirType.WAVE, fileUri, true, ossDownloadCallback);
    }

    /**
     * A missing gender defaults to MALE; any non-null value goes to UserGender.fromValue
     * unchanged.
     */
    public static UserGender toUserGender(Integer gender) {
        return gender == null ? UserGender.MALE : UserGender.fromValue(gender);
    }

    /**
     * Binds the request to the process lifecycle rather than to a screen, so it is not tied to the
     * calling activity; a success stores the result through UserSession.recordBlockAction.
     */
    public static void loadBlockAction(Context context, UserBlockAction action) {
        SubscriberCallback callback = new SubscriberCallback<UserBlockActionResult>() {
            @Override
            public void onSuccess(UserBlockActionResult object) {
                UserSession.recordBlockAction(object);
            }

            // A failure only reads the API error code when there is one, and leaves the recorded
            // block state untouched.
            @Override
            public void onFailure(HttpFailedReason failedReason, Throwable e) {
                int errorCode = -1;

                if (e instanceof ApiException) {
                    ApiException ex = (ApiException) e;
                    errorCode = ex.code;
                }
            }
        };

        LifecycleOwner processLifecycleOwner = ProcessLifecycleOwner.get();
        ProgressSubscriberWrapper wrapper = new ProgressSubscriberWrapper(
                context,
                false,
                callback,
                processLifecycleOwner.getLifecycle()
        );

        ApiService.getInstance()
                .getBlockAction(action)
                .subscribe(wrapper);
    }

    /**
     * Each case sets a matching icon and background; any value other than MALE or FEMALE gets the
     * unknown icon and the secret background.
     */
    public static void setGenderBadge(Context context, TextView genderBadge, UserGender gender) {
        Drawable drawable;

        switch (gender) {
            case MALE:
                drawable = AppCompatResources.getDrawable(context, R.drawable.icon_gender_male_white);
                genderBadge.setBackgroundResource(R.drawable.shape_bg_gender_male);
                break;
            case FEMALE:
                drawable = AppCompatResources.getDrawable(context, R.drawable.icon_gender_female_white);
                genderBadge.setBackgroundResource(R.drawable.shape_bg_gender_female);
                break;
            default:
                drawable = AppCompatResources.getDrawable(context, R.drawable.icon_gender_unkown_white);
                genderBadge.setBackgroundResource(R.drawable.shape_bg_gender_secret);
                break;
        }

        // setCompoundDrawables draws nothing for a drawable without bounds, so a square of the
        // dp_5 size is set first; a null drawable leaves the badge without an icon.
        if (drawable != null) {
            int dp5 = ScreenUtil.getPxByDp(
                    context.getResources().getDimension(R.dimen.dp_5)
            );
            drawable.setBounds(0, 0, dp5, dp5);
        }

        genderBadge.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Fills the count into the localized format string using the default locale, so digit
     * formatting follows the device; the resource needs a specifier that accepts a long.
     */
    public static String formatFansCount(Context context, long count) {
        String format = context.getString(R.string.fans_count);
        return String.format(Locale.getDefault(), format, count);
    }

    public static String formatFollowingCount(Context context, long count) {
        String format = context.getString(R.string.following_count);
        return String.format(Locale.getDefault(), format, count);
    }


    /**
     * An action index that is null or outside the string array falls back to entry 0. Example:
     * action 5 with a three-entry array shows the first name. The text is prefix plus name, then
     * the second prefix, a colon, a newline and the normalized end time.
     */
    public static String buildBlockMessage(BaseActivity activity, UserBlockActionResult response) {
        String[] blockNames = activity.getResources().getStringArray(R.array.user_block_action);

        Integer index = response.getAction();

        if (index == null || index < 0 || index >= blockNames.length) {
            index = 0;
        }

        String blockActionName = blockNames[index];
        String endTime = app.util2.AppUtils.normalizeDateTime(response.getEndTime());

        return String.format(
                "%s%s, %s:\n%s",
                activity.getResources().getString(R.string.block_action_prefix),
                blockActionName, activity.getResources().getString(R.string.block_action_prefix_2),
                endTime
        );
    }

    /**
     * Packs the invite id, the inviter's love id (which also fills the group id extra) and the
     * payload; NEW_TASK lets the launch come from outside an activity, and the other flags target
     * an existing controller instance.
     */
    public static PendingIntent buildInvitePendingIntent(
            Context context,
            String requestId,
            String fromLoveId,
            String extra
    ) {
        Intent intent = new Intent(context, GameHyperLinksControllerActivity.class);
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        );
        intent.putExtra("signaling_invite_id", requestId);
        intent.putExtra("signaling_inviter_love_id", fromLoveId);
        intent.putExtra("signaling_group_id", fromLoveId);
        intent.putExtra("signaling_data", extra);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Logs the full intent URI, extras included, under the intentUri tag.
        Logger.log("intentUri", intent.toUri(Intent.URI_INTENT_SCHEME));

        try {
            // Request code 0: Android ignores extras when matching, so FLAG_UPDATE_CURRENT puts this
            // invite's extras into an already-existing PendingIntent. FLAG_ONE_SHOT lets it fire
            // only once; Android 12 and later refuse one without FLAG_IMMUTABLE or FLAG_MUTABLE.
            return PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
        } catch (Exception e) {
            // Any failure is printed and the method falls through to null, so callers must handle
            // a missing PendingIntent.
            e.printStackTrace();
        }

        return null;
    }

    // fallback model codes for devices whose serial starts with "ffffff", keyed by model byte
    public static final Map<Byte, String> modelCodes = new HashMap<>();

    static {
        // Bytes 0, 2 and 3 have entries; parseDeviceModel gives 703000 for any other byte.
        modelCodes.put((byte) 0, "703000");
        modelCodes.put((byte) 2, "705000");
        modelCodes.put((byte) 3, "706000");
    }

    /**
     * Reads the cached device info on every call, so the result follows whatever UserSession holds
     * now and is null when no device info is cached.
     */
    public static String getDeviceModelCode() {
        DeviceInfoResult info = UserSession.getDeviceInfo();
        return parseDeviceModel(info);
    }

    /**
     * Returns null for missing info or serial. Otherwise the first six serial characters are the
     * model code, except the ffffff prefix, which becomes the modelCodes entry for the model byte.
     * The substring needs a serial of at least six characters. Example: model byte 2 gives 705000.
     */
    public static String parseDeviceModel(DeviceInfoResult info) {
        if (info == null || TextUtils.isEmpty(info.getSn())) {
            return null;
        }

        String prefix = info.getSn().substring(0, 6);
        byte modelByte = info.getModelByte();

        if (prefix.equals("ffffff")) {
            String modelCode = modelCodes.get(modelByte);
            return modelCode == null ? "703000" : modelCode;
        }

        return prefix;
    }

    public static String getRawDeviceSn() {
        DeviceInfoResult info = UserSession.getDeviceInfo();
        return extractDeviceSn(info);
    }

    /**
     * Returns the serial unchanged, so it may be empty; null comes back only when no info is
     * given.
     */
    public static String extractDeviceSn(DeviceInfoResult info) {
        if (info == null) {
            return null;
        }

        return info.getSn();
    }


    /**
     * Any gender other than MALE, null included, gets the female names; the returned array is also
     * the picker's data.
     */
    public static Object[] getLoveTypeNames(Context ctx, UserGender gender) {
        if (UserGender.MALE.equals(gender)) {
            return ctx.getResources().getStringArray(R.array.male_love_type);
        }

        return ctx.getResources().getStringArray(R.array.female_love_type);
    }

    /**
     * A null loveType gives an empty string, but a value missing from the array gives null, so
     * callers see two different empty results. The lookup finds the value's index and returns the
     * name at that index, e.g. index 2 returns names[2].
     */
    public static String getLoveTypeName(Context context, UserGender gender, UserLoveType loveType) {
        if (loveType == null) {
            return "";
        }

        String[] names;

        // Names and values are picked by the same test, so a null gender reads both female arrays
        // as getLoveTypeNames and getLoveTypeValues do.
        if (UserGender.MALE.equals(gender)) {
            names = context.getResources().getStringArray(R.array.male_love_type);
        } else {
            names = context.getResources().getStringArray(R.array.female_love_type);
        }

        int[] values;
        if (UserGender.MALE.equals(gender)) {
            values = context.getResources().getIntArray(R.array.male_love_type_value);
        } else {
            values = context.getResources().getIntArray(R.array.female_love_type_value);
        }

        int index = -1;

        for (int i = 0; i < values.length; i++) {
            if (loveType.getValue() == values[i]) {
                index = i;
                break;
            }
        }

        if (index < 0) {
            return null;
        }

        return names[index];
    }

    /**
     * Must stay index-aligned with getLoveTypeNames for the same gender; showLoveTypePicker and
     * getLoveTypeName both rely on that.
     */
    public static int[] getLoveTypeValues(Context ctx, UserGender gender) {
        if (UserGender.MALE.equals(gender)) {
            return ctx.getResources().getIntArray(R.array.male_love_type_value);
        }

        return ctx.getResources().getIntArray(R.array.female_love_type_value);
    }


    /**
     * Read and write storage share one message, as do coarse and fine location; any other
     * permission, null included, returns -1.
     */
    public static int getPermissionErrorRes(String permission) {
        if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            return R.string.tip_audio_permission_error;
        }

        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return R.string.tip_external_storage_permission_error;
        }

        if (Manifest.permission.CAMERA.equals(permission)) {
            return R.string.tip_camera_permission_error;
        }

        if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)
                || Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
            return R.string.tip_location_permission_error;
        }

        return -1;
    }


    /**
     * The default name survives an empty model or one ToyModelRegistry does not know; a known
     * model replaces it with its string resource.
     */
    public static String resolveToyName(Context ctx, String toyModel, String defaultToyName) {

        String toyName = defaultToyName;

        if (!TextUtils.isEmpty(toyModel)) {
            ToyModel model = ToyModelRegistry.getModel(toyModel);
            if (model != null) {
                int toyNameId = model.getToyNameRes();
                toyName = ctx.getString(toyNameId);
            }
        }

        return toyName;
    }

    /**
     * The context must be a BaseActivity because it is cast and finished after the start; any
     * other context throws ClassCastException once the new activity has already been requested.
     */
    public static void openHomeFragment(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("extra.start.fragment", 1);
        intent.putExtra("extra.finding.fragment.page", 0);
        context.startActivity(intent);
        ((BaseActivity) context).finish();
    }

    /**
     * The second putExtra replaces the first under the same key, so MainActivity receives the
     * caller's page; the BaseActivity requirement of openHomeFragment applies here too.
     */
    public static void openFindingPage(Context context, int page) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("extra.start.fragment", 1);
        intent.putExtra("extra.finding.fragment.page", 1);
        intent.putExtra("extra.finding.fragment.page", page);
        context.startActivity(intent);
        ((BaseActivity) context).finish();
    }

    /**
     * Phone mode sets a phone keyboard and the mobile hint, the other mode an email text keyboard;
     * the hints reuse the strings validateAccount toasts for an empty account.
     */
    public static void setLoginInputMode(EditText accountInput, boolean mobile) {
        if (mobile) {
            accountInput.setInputType(InputType.TYPE_CLASS_PHONE);
            accountInput.setHint(R.string.input_login_mobile);
        } else {
            accountInput.setInputType(
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            );

            accountInput.setHint(R.string.input_login_email);
        }
    }


    /**
     * Before Android 8.0 there is no per-app install permission, so installation starts at once;
     * from 8.0 it starts only when canRequestPackageInstalls is true, otherwise a dialog asks the
     * user to allow it.
     */
    public static void installApk(Activity activity, String filePath) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ApkInstallUtils.startInstall(activity, filePath);
            return;
        }

        boolean allowPkgInstall = activity.getPackageManager().canRequestPackageInstalls();
        if (allowPkgInstall) {
            ApkInstallUtils.startInstall(activity, filePath);
            return;
        }

        String msg = activity.getString(R.string.to_install_an_application);
        CustomHintOKDialog.CustomHintOKListener listener = new CustomHintOKDialog.CustomHintOKListener() {
            @Override
            public void onConfirm() {
                // Opens the unknown-sources settings page for this package; the result returns to
                // the activity's onActivityResult under the request code, and installation is not
                // retried here.
                Uri packageUri = Uri.parse("package:com.britenix.ekou");
                Intent intent =
                        new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                activity.startActivityForResult(intent, 10086);
            }
        };

        // Shown directly rather than through showDialogIfAllowed, so no screen-on check applies.
        Dialog dialog = new CustomHintOKDialog(activity, msg, listener);
        dialog.show();
    }
}
