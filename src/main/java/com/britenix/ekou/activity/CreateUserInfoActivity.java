/*
 * Lets the user fill in a profile (avatar, nickname, height, gender and love type) and send it to
 * the server, then opens the main screen. onCreate binds the views and prefills them from the
 * session profile; pickers, the radio group and the camera flow write into the activity's fields;
 * the view refresh methods redraw from those fields. On submit, the fields are checked in turn.
 * Then the avatar, if one was picked, is uploaded to object storage first. Only after that is the
 * profile update sent, and saveCallback navigates on success.
 */
package com.britenix.ekou.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.core.UserSession;
import app.util.AppUtils;
import app.net.api.ApiService;
import app.module.core.data.upload.UniqueNames;
import app.callback.DownloadCallback;
import app.util2.ClickUtils;
import app.util2.ImageLoader;
import app.util2.ToastUtils;
import app.callback.SubscriberCallback;

import com.github.gzuliyujiang.wheelpicker.NumberPicker;
import com.github.gzuliyujiang.wheelpicker.contract.OnNumberPickedListener;
import com.github.gzuliyujiang.wheelpicker.contract.OnOptionPickedListener;
import com.github.gzuliyujiang.wheelview.contract.WheelFormatter;
import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseCameraActivity;
import com.britenix.ekou.common.alioss.AliyunOssManager;
import com.britenix.ekou.common.api.ApiException;
import com.britenix.ekou.common.response.UserProfileBean;
import com.britenix.ekou.constants.UserGender;
import com.britenix.ekou.constants.UserLoveType;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;
import com.britenix.ekou.ui.TitleBar;

import java.io.File;

public class CreateUserInfoActivity extends BaseCameraActivity implements View.OnClickListener {
    /**
     * Request code that ties requestStoragePermissions to the branch in onRequestPermissionsResult
     * that opens the image picker.
     */
    private final int REQUEST_CAMERA_PERMISSION_AVATAR = 0x3000;//获取摄像头权限
    /**
     * Generated only when a local avatar is uploaded, and sent as the avatar reference in the
     * profile update.
     */
    public String avatarKey;//头像Key
    /**
     * Set by onImageSelected only for a path that exists on disk; empty means the update is sent
     * without a new avatar key.
     */
    public String avatarPath;//头像本地地址
    public String nickname;//昵称
    public UserGender gender;//性别
    /**
     * Starts as TYPE_OTHER, but loadUserProfile and every gender change overwrite it, and null
     * blocks submission.
     */
    public UserLoveType loveType = UserLoveType.TYPE_OTHER;//类型
    /**
     * Zero means no height chosen yet; submitUserInfo rejects it, and the height picker then
     * starts at 175.
     */
    public int height = 0;//身高
    public EditText nicknameEdit;//昵称EDITView
    public TextView heightView;//身高View
    public ImageView avatarView;//头像View
    public Button submitButton;//保存
    public TextView loveTypeView;//取向选择View
    public RadioGroup genderGroup; //性别选择Group
    public UserProfileBean userProfile;

    //性别选择Group监听改变
    public final RadioGroup.OnCheckedChangeListener genderChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any id other than the male button, including the -1 a cleared group reports, lands
            // in the FEMALE branch.
            if (R.id.check_male == checkedId) {
                gender = UserGender.MALE;
            } else {
                gender = UserGender.FEMALE;
            }

            // The love-type choices depend on gender (see getLoveTypeValues), so a gender change
            // drops the old choice and the user must pick again.
            loveType = null;
            refreshGenderView();
            refreshLoveTypeView();
        }
    };
    @Override
    public void onCameraCancelled() {

    }
    //完善的用户资料回调
    public SubscriberCallback<Object> saveCallback = new SubscriberCallback<Object>() {
        //成功
        @Override
        public void onSuccess(Object result) {
            // 进入首页
            Intent navigateHomeIntent = new Intent(CreateUserInfoActivity.this, MainActivity.class);
            // The new home screen is started before this activity finishes, so the task is not
            // left without a screen in between.
            navigateHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(navigateHomeIntent);
            CreateUserInfoActivity.this.finish();
        }
        //失败
        @Override
        public void onFailure(HttpFailedReason reason, Throwable e) {
            // Only ApiException failures are handled here, by the exception itself; other errors
            // get no extra handling in this callback.
            if (e instanceof ApiException) {
                ApiException exception = (ApiException) e;
                exception.handle();
            }
        }
    };

    //用户性别取向选择监听器
    public final OnOptionPickedListener loveTypePickedListener = new OnOptionPickedListener() {
        @Override
        public void onOptionPicked(int position, Object item) {
            // The picker lists options for the current gender, so the picked position is mapped
            // through the same gender's value array back to a UserLoveType.
            int[] values = AppUtils.getLoveTypeValues(CreateUserInfoActivity.this.activityContext, gender);
            loveType = UserLoveType.fromValue(values[position]);
            refreshLoveTypeView();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and initView must run before
        // loadUserProfile writes into them.
        setContentView(R.layout.activity_create_userinfo);
        initView();//初始化View
        loadUserProfile();//加载用户资料
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Later callbacks or wrappers that read this field will get null, so it must not be used
        // after destruction.
        saveCallback = null;
    }
    //选择男性
    private void selectMale(final View view) {
        genderGroup.check(R.id.check_male);
    }
    //选择女性
    private void selectFemale(final View view) {
        genderGroup.check(R.id.check_female);
    }

    /**
     * 拍照成功之后的回调
     */
    @Override
    public void onImageSelected(final String path) {
        // An empty path or a file that no longer exists only shows a toast, and the previous
        // avatarPath is kept.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            ToastUtils.showShortToast(getString(R.string.image_acquisition_failed));
        } else {
            avatarPath = path;
            ImageLoader.loadImage(avatarPath, avatarView);
        }
    }
    //请求拍照权限
    public final void requestStoragePermissions() {
        // From API 23 the runtime dialog is shown, and its answer arrives in
        // onRequestPermissionsResult with REQUEST_CAMERA_PERMISSION_AVATAR.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };

            requestPermissions(PERMISSIONS_STORAGE, REQUEST_CAMERA_PERMISSION_AVATAR);
        } else {
            // Below API 23 the permissions are granted at install, so the result path runs at once.
            onRequestPermissionsResult(REQUEST_CAMERA_PERMISSION_AVATAR, new String[0], new int[0]);
        }
    }
    //加载用户资料
    public final void loadUserProfile() {
        userProfile = UserSession.getProfile();
        // With no session profile, every field keeps its default and the form starts blank.
        if (userProfile == null) {
            return;
        }

        if (!TextUtils.isEmpty(userProfile.getAvatar())) {
            ImageLoader.loadImage(userProfile.getAvatar(), avatarView);
        }

        if (!TextUtils.isEmpty(userProfile.getNickname())) {
            nicknameEdit.setText(userProfile.getNickname());
        }
        // 身高
        height = userProfile.getHeight() == null ? 0 : userProfile.getHeight();
        if (height > 0) {
            refreshHeightView();
        }
        // 性别
        gender = AppUtils.toUserGender(userProfile.getGender());
        // Redrawing the gender can fire genderChangeListener, which clears loveType. loveType is
        // therefore set below, after this call, so the loaded value survives.
        refreshGenderView();
        // 取向
        Integer userLoveType = userProfile.getLoveType();
        if (userLoveType != null) {
            loveType = UserLoveType.fromValue(userLoveType);
        } else {
            loveType = null;
        }
        refreshLoveTypeView();
    }
    // 展示身高选择器
    public final void showHeightPicker() {
        NumberPicker picker = new NumberPicker(this);
        // Heights run from 145 to 220 in steps of 1. With no prior choice (height 0) the wheel
        // starts at 175, otherwise at the current height, e.g. 168.
        picker.setRange(145, 220, 1);
        picker.setDefaultValue(this.height == 0 ? 175 : this.height);
        picker.getLabelView().setText(R.string.user_height);
        picker.setFormatter(new WheelFormatter() {
            @Override
            public String formatItem(Object item) {
                return item.toString() + getString(R.string.height_unit);
            }
        });
        picker.getOkView().setTextColor(getResources().getColor(R.color.colorPrimary));
        picker.setOnNumberPickedListener(new OnNumberPickedListener() {
            @Override
            public void onNumberPicked(int position, Number number) {
                // The picker hands back a Number, and it is cast to Integer because the range is
                // whole steps.
                height = (Integer) number;
                refreshHeightView();
            }
        });
        picker.setAnimationStyle(R.style.pop_bot_style);
        picker.show();
    }

    //提交用户资料到服务端
    public final void submitUserInfo() {
        // Checks run in order: empty nickname, nickname format, height, gender, love type. The
        // first failure shows its toast and stops.
        nickname = nicknameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.showShortToast(getString(R.string.empty_user_nickname_tip));
            return;
        }
        // Beyond being non-empty, the trimmed nickname must also pass the length rule in
        // isGbLengthInRange.
        if (!app.util2.AppUtils.isGbLengthInRange(nickname)) {
            ToastUtils.showShortToast(getString(R.string.valid_nickname_tip));
            return;
        }
        if (height == 0) {
            ToastUtils.showShortToast(getString(R.string.empty_user_height_tip));
            return;
        }
        if (gender == null) {
            ToastUtils.showShortToast(getString(R.string.empty_user_gender_tip));
            return;
        }
        if (loveType == null) {
            ToastUtils.showShortToast(getString(R.string.empty_user_love_type_tip));
            return;
        }

        // Reached only when all five checks pass, so gender and loveType are non-null for the
        // getValue calls that follow.
        uploadAvatarAndSave();
    }

    public void refreshGenderView() {
        if (UserGender.FEMALE.equals(gender)) {
            genderGroup.check(R.id.check_female);
        } else if (UserGender.MALE.equals(gender)) {
            genderGroup.check(R.id.check_male);
        } else {
            // Checking -1 clears the group when the gender is neither male nor female.
            genderGroup.check(-1);
        }
    }

    public void refreshLoveTypeView() {
        // The label is built from both gender and loveType, so it has to be refreshed after either
        // one changes.
        String text = AppUtils.getLoveTypeName(this, gender, loveType);
        loveTypeView.setText(text);
    }

    public final void refreshHeightView() {
        heightView.setText(String.valueOf(height));
    }


    public final void uploadAvatarAndSave() {
        // Without a newly picked avatar the update is sent at once with a null avatar key,
        // skipping the upload.
        if (TextUtils.isEmpty(avatarPath)) {
            ProgressSubscriberWrapper<Object> wrapper = new ProgressSubscriberWrapper<>(this, true, saveCallback, getLifecycle());
            ApiService.getInstance().updateUserInfo(null, nickname, gender.getValue(), loveType.getValue(), height).subscribe(wrapper);
            return;
        }

        // A fresh key is made for each attempt, and the same key is then sent to the server in the
        // profile update.
        avatarKey = UniqueNames.generateOssKey();
        AliyunOssManager.getInstance().upload(avatarKey, avatarPath, true, new DownloadCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // The profile request and its progress wrapper are built on the UI thread,
                // whichever thread the upload callback runs on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressSubscriberWrapper<Object> wrapper = new ProgressSubscriberWrapper<>(CreateUserInfoActivity.this, true, saveCallback, getLifecycle());
                        ApiService.getInstance().updateUserInfo(avatarKey, nickname, gender.getValue(), loveType.getValue(), height).subscribe(wrapper);
                    }
                });
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError(String message) {
                // When the upload fails, only a toast is shown and no profile update is sent, so
                // the user has to submit again.
                ToastUtils.showShortToast(getString(R.string.failed_to_upload_avatar));
            }

            @Override
            public void onProgress(long currentSize, long totalSize, int progress) {

            }
        });
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Taps repeated quickly on the same view id are dropped, so a double tap cannot start two
        // submits or two pickers.
        if (ClickUtils.isFastClick(id)) {
            return;
        }
        if (id == R.id.upload_avatar) {
            requestStoragePermissions();
        } else if (id == R.id.submit_user_info) {
            submitUserInfo();
        } else if (id == R.id.love_type_selector) {
            // The current gender and love type are passed so the picker shows options for that
            // gender with the present choice selected.
            AppUtils.showLoveTypePicker(CreateUserInfoActivity.this, gender, loveType, loveTypePickedListener);
        } else if (id == R.id.edit_height) {
            showHeightPicker();
        }
    }

    /**
     * 初始化View
     */
    public final void initView() {
        TitleBar titleBar = findViewById(R.id.title_bar);//标题栏
        findViewById(R.id.ll_create_info);
        nicknameEdit = findViewById(R.id.edit_nickname);//昵称

        heightView = findViewById(R.id.edit_height);
        avatarView = findViewById(R.id.upload_avatar);
        loveTypeView = findViewById(R.id.love_type_selector);
        submitButton = findViewById(R.id.submit_user_info);
        genderGroup = findViewById(R.id.gender_group);

        heightView.setOnClickListener(this);
        loveTypeView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // The listener is attached before the label clicks are wired, so choosing a gender through
        // a label also runs the gender listener.
        genderGroup.setOnCheckedChangeListener(genderChangeListener);
        findViewById(R.id.check_male_label).setOnClickListener(view -> selectMale(view));
        findViewById(R.id.check_female_label).setOnClickListener(view -> selectFemale(view));

        // The title bar is padded for a status bar drawn over the content; bringing it to front
        // below keeps it above the scrolled layout.
        ImmersionBar.with(this)
                .titleBar(titleBar, false)
                .init();

        titleBar.bringToFront();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CAMERA_PERMISSION_AVATAR) {
            // The image picker opens only when checkPermissions accepts the result; its chosen
            // image comes back through onImageSelected.
            if (AppUtils.checkPermissions(this, permissions, grantResults)) {
                showImagePicker(true);
            }
        }
    }
}
