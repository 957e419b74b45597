/*
 * Edits a user profile: nickname, signature, voice intro, birthday, address, height, weight, love
 * type and six gallery slots. Birthday, address, height, weight and love type each open a wheel
 * picker, write the picked value into a field, send it through ApiClient, and copy that field into
 * UserSession only from the success callback. Nickname, signature and voice intro open child
 * activities whose results are read back in onActivityResult. A gallery change runs from a slot
 * tap through the block-action check, the permission request and the image chooser to
 * onImageSelected, then an OSS upload whose callback registers the key with the server, which in
 * turn updates the saved profile and the slot view. bindProfile fills every view from userProfile,
 * both in onCreate and again whenever a new profile arrives.
 */
package com.britenix.ekou.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.core.UserSession;
import app.api.ApiClient;
import app.core.base.support.task.GalleryDownloadTask;
import app.module.core.data.upload.UniqueNames;
import app.util2.AgeCalculator;
import app.util2.AppUtils;
import app.util2.ImageLoader;
import app.util2.Logger;
import app.util2.ToastUtils;
import app.game.GameInviteManager;
import app.action.AppHelper;
import app.callback.DownloadCallback;
import app.callback.SubscriberCallback;

import com.github.gzuliyujiang.wheelpicker.AddressPicker;
import com.github.gzuliyujiang.wheelpicker.DatePicker;
import com.github.gzuliyujiang.wheelpicker.NumberPicker;
import com.github.gzuliyujiang.wheelpicker.OptionPicker;
import com.github.gzuliyujiang.wheelpicker.contract.OnAddressPickedListener;
import com.github.gzuliyujiang.wheelpicker.contract.OnDatePickedListener;
import com.github.gzuliyujiang.wheelpicker.contract.OnNumberPickedListener;
import com.github.gzuliyujiang.wheelpicker.contract.OnOptionPickedListener;
import com.github.gzuliyujiang.wheelpicker.entity.CityEntity;
import com.github.gzuliyujiang.wheelpicker.entity.CountyEntity;
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity;
import com.github.gzuliyujiang.wheelpicker.utility.AddressJsonParser;
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout;
import com.github.gzuliyujiang.wheelview.contract.WheelFormatter;
import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseCameraActivity;
import com.britenix.ekou.common.alioss.AliyunOssManager;
import com.britenix.ekou.common.api.ApiException;
import com.britenix.ekou.common.response.UserBlockActionResult;
import com.britenix.ekou.common.response.UserProfileBean;
import com.britenix.ekou.constants.IJoyDirType;
import com.britenix.ekou.constants.UserBlockAction;
import com.britenix.ekou.constants.UserGalleryStatus;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;
import com.britenix.ekou.ui.TitleBar;
import com.britenix.ekou.ui.UserInfoItemLayout;
import com.britenix.ekou.view.UserVoiceIntroView;

import java.io.File;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * userProfile, showImagePicker and the onImageSelected, onDeleteImage and onUserProfileReceived
 * hooks are inherited through BaseCameraActivity; this class only overrides or calls them.
 */
public class EditUserProfileActivity extends BaseCameraActivity implements View.OnClickListener {

    private static final String TAG = "EditUserProfileActivity";

    /**
     * Request codes for the three child activities; they must stay distinct so onActivityResult
     * can tell which edit returned.
     */
    private static final int REQ_CODE_NICKNAME = 0x1001;
    private static final int REQ_CODE_SIGNATURE = 0x1002;
    private static final int REQ_CODE_VOICE_INTRO = 0x1003;

    /**
     * Matched in onRequestPermissionsResult; requestStoragePermission also passes it when it calls
     * that method directly.
     */
    private static final int PERMISSION_REQ_CODE = 0x3000;

    public TitleBar titleBar;

    /**
     * Slot images in slot order, galleryImage1 for slot 0 through galleryImage6 for slot 5; every
     * slot switch in this class relies on that mapping.
     */
    public ImageView galleryImage1, galleryImage2, galleryImage3, galleryImage4, galleryImage5, galleryImage6;

    public UserInfoItemLayout signatureItem;

    public UserInfoItemLayout nicknameItem;

    public UserInfoItemLayout ageItem;

    public UserVoiceIntroView voiceIntroView;

    public View voiceInfoContainer;

    public UserInfoItemLayout addressItem;

    public UserInfoItemLayout weightItem;

    public UserInfoItemLayout heightItem;

    public UserInfoItemLayout loveTypeItem;

    /**
     * Address as "province city", set by bindProfile or by the address picker before its request,
     * and copied to UserSession by addressCallback.
     */
    public String selectedAddress;

    /**
     * Zero means not set: bindProfile stores 0 for a null value and leaves the item blank, and the
     * pickers then open on 175 and 60 instead.
     */
    public int weightValue, heightValue;

    /**
     * Position in the R.array.love_type array; the same index is sent to the server and later used
     * to look up the shown name, so that array's order must not change.
     */
    public int loveTypeIndex;

    /**
     * Null until bindProfile parses a stored birthday or the date picker creates one; the picker
     * reuses and overwrites this object.
     */
    public AgeCalculator.BirthDate birthDate;

    /**
     * Gallery slot the user last tapped, 0-5, or -1 until a slot is chosen. The upload takes it
     * when it starts; the delete callback acts on this value as it stands when it runs.
     */
    public int selectedSlot = -1;

    /**
     * The loader started last; the thumbnail pass replaces it with the full-size pass, and
     * onDestroy cancels only whichever is current.
     */
    public GalleryDownloadTask<EditUserProfileActivity> galleryTask;

    /* 暂存，用来上传头像完成后更新已完成图像
     */
    public String pendingOssKey;
    /**
     * Set together in onImageSelected. The upload callback carries its own copies to
     * galleryCallback, so a new selection does not change what an earlier upload writes.
     */
    public String pendingFilePath;

    /**
     * Fetched once from onCreate; each result is recorded in UserSession, which the gated edit
     * methods query through getBlockAction. A failed fetch is ignored.
     */
    public SubscriberCallback<List<UserBlockActionResult>> blockActionCallback = new SubscriberCallback<List<UserBlockActionResult>>() {
        @Override
        public void onSuccess(List<UserBlockActionResult> actionResults) {
            for (UserBlockActionResult result : actionResults) {
                UserSession.recordBlockAction(result);
            }
            Logger.info(TAG, "操作限制个数:" + actionResults.size());
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable t) {
        }
    };

    /**
     * After the server deletes the image in selectedSlot, clears the URL and local file of every
     * entry with that slot, saves the profile and shows the slot's placeholder. On failure only an
     * ApiException is reported; other errors are dropped and the view keeps its image.
     */
    public SubscriberCallback<Object> deleteGalleryCallback = new SubscriberCallback<Object>() {
        @Override
        public void onSuccess(Object response) {
            for (UserProfileBean.GalleryBean gallery : userProfile.getGallery()) {
                if (gallery.getSlot() == selectedSlot) {
                    gallery.setImageUrl(null);
                    gallery.setLocalFile(null);
                }
            }
            UserSession.saveProfile(userProfile);
            showEmptyGallerySlot(selectedSlot);
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable t) {
            if (t instanceof ApiException)
                ((ApiException) t).handle();
        }
    };

    /**
     * birthDate was already set by the picker listener, so success only shows and stores its
     * string form; the age item then holds that date string, while bindProfile shows a computed
     * age.
     */
    public SubscriberCallback<Object> birthdayCallback = new SubscriberCallback<Object>() {
        @Override
        public void onSuccess(Object response) {
            String date = birthDate.toString();
            ageItem.setValue(date);
            UserSession.setBirthday(date);
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable t) {
            if (t instanceof ApiException)
                ((ApiException) t).handle();
        }
    };

    /**
     * Success stores selectedAddress in UserSession; addressItem is not updated here.
     */
    public SubscriberCallback<Object> addressCallback = new SubscriberCallback<Object>() {
        @Override
        public void onSuccess(Object response) {
            UserSession.setAddress(selectedAddress);
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable t) {
            if (t instanceof ApiException)
                ((ApiException) t).handle();
        }
    };

    /**
     * Height, weight and love type follow the same pattern: the picker has already written the
     * field, and success copies it into UserSession. On failure the field keeps the picked value,
     * so the next picker opens on it while the server and session still hold the old one.
     */
    public SubscriberCallback<Object> heightCallback = new SubscriberCallback<Object>() {
        @Override
        public void onSuccess(Object response) {
            UserSession.setHeight(heightValue);
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable t) {
            if (t instanceof ApiException)
                ((ApiException) t).handle();
        }
    };

    public SubscriberCallback<Object> weightCallback = new SubscriberCallback<Object>() {
        @Override
        public void onSuccess(Object response) {
            UserSession.setWeight(weightValue);
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable t) {
            if (t instanceof ApiException)
                ((ApiException) t).handle();
        }
    };

    public SubscriberCallback<Object> loveTypeCallback = new SubscriberCallback<Object>() {
        @Override
        public void onSuccess(Object response) {
            UserSession.setLoveType(loveTypeIndex);
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable t) {
            if (t instanceof ApiException)
                ((ApiException) t).handle();
        }
    };

    /**
     * Runs after the server accepts the new key for the uploaded slot. It updates the slot's existing
     * entry, or appends one if the slot had none. It then saves and shows the local file, so the
     * image appears without being downloaded.
     */
    public SubscriberCallback<Object> galleryCallback(final int slot, final String ossKey, final String filePath) {
        return new SubscriberCallback<Object>() {
        @Override
        public void onSuccess(Object o) {
            Logger.debug(TAG, "保存用户gallery到后台成功");
            List<UserProfileBean.GalleryBean> gallery = userProfile.getGallery();
            UserProfileBean.GalleryBean slotHit = null;
            // Stops at the first entry with this slot; any later entry with the same slot is left
            // untouched.
            for (UserProfileBean.GalleryBean item : gallery) {
                if (item.getSlot() == slot) {
                    slotHit = item;
                    break;
                }
            }
            // A slot never used before has no entry, so a new one is appended carrying only the
            // slot and key.
            if (slotHit == null) {
                slotHit = new UserProfileBean.GalleryBean();
                slotHit.setSlot(slot);
                gallery.add(slotHit);
            }
            slotHit.setImageUrl(ossKey);
            //保存用户信息到本地
            UserSession.saveProfile(userProfile);
            setGalleryImage(slot, filePath);
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable t) {
            // On failure the profile and slot view are left as they were; only a toast is shown.
            Logger.debug(TAG, "保存用户gallery到后台失败");
            ToastUtils.showShortToastById(R.string.failed_to_upload_avatar);
        }
    };
    }

    @Override
    public void onDeleteImage() {
        // The request uses selectedSlot as set by the last slot tap.
        ProgressSubscriberWrapper wrapper = new ProgressSubscriberWrapper(this, true, deleteGalleryCallback, getLifecycle());
        ApiClient.getInstance().deleteGalleryImage(selectedSlot)
                .subscribe(wrapper);
    }

    /**
     * A profile can arrive after onCreate's bindProfile ran on an older or null userProfile;
     * storing it and binding again refreshes every item and restarts the gallery loader.
     */
    @Override
    public void onUserProfileReceived(UserProfileBean profile) {
        super.onUserProfileReceived(profile);
        userProfile = profile;
        bindProfile();
    }

    /**
     * Signature, voice intro and gallery edits are gated by a block action from UserSession: a
     * non-null result shows its popup instead of opening the editor. Nickname editing in onClick
     * has no such check.
     */
    public final void editSignature() {
        UserBlockActionResult blockAction = UserSession.getBlockAction(UserBlockAction.UPLOAD_SIGNATURE);
        if (blockAction != null) {
            AppHelper.showBlockActionPopup(this, blockAction, null);
        } else {
            startActivityForResult(new Intent(this, EditUserSignatureActivity.class), REQ_CODE_SIGNATURE);
        }
    }

    public final void editVoiceIntro() {
        UserBlockActionResult blockAction = UserSession.getBlockAction(UserBlockAction.UPLOAD_VOICE_INTRO);
        if (blockAction != null) {
            AppHelper.showBlockActionPopup(this, blockAction, null);
        } else {
            startActivityForResult(new Intent(this, RecordVoiceIntroActivity.class), REQ_CODE_VOICE_INTRO);
        }
    }

    /**
     * A restricted upload stops here, before selectedSlot changes, so a blocked tap leaves the
     * earlier slot selected.
     */
    public final void pickGalleryImage(int slot) {
        UserBlockActionResult blockAction = UserSession.getBlockAction(UserBlockAction.UPLOAD_GALLERY);
        if (blockAction != null) {
            AppHelper.showBlockActionPopup(this, blockAction, null);
        } else {
            selectGallerySlot(slot);
        }
    }

    /**
     * Runtime permissions exist from API 23. The chooser opens from onRequestPermissionsResult
     * once every requested permission is granted; below API 23 it runs at once.
     */
    public final void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.CAMERA
            };
            // The result arrives in onRequestPermissionsResult with PERMISSION_REQ_CODE.
            requestPermissions(permissions, PERMISSION_REQ_CODE);
        } else {
            onRequestPermissionsResult(PERMISSION_REQ_CODE, new String[0], new int[0]);
        }
    }

    /**
     * A null URL does nothing, so the view keeps what it showed; CENTER_CROP fills the view with
     * the photo, unlike the CENTER used for placeholder icons.
     */
    public final void showGalleryImage(String imageUrl, ImageView target) {
        if (imageUrl != null) {
            target.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.load(imageUrl, target);
        }
    }

    /**
     * selectedSlot is set first: below API 23 the chooser opens inside requestStoragePermission,
     * and its photo sheet depends on the slot.
     */
    public final void selectGallerySlot(int slot) {
        selectedSlot = slot;
        requestStoragePermission();
    }

    /**
     * Loads in two passes: this call loads the given type, and when that type is
     * GALLERY_THUMBNAIL, onAllDownloaded starts a second pass with GALLERY. The GALLERY pass
     * starts nothing more, so each chain stops after two passes. Each finished item is drawn as
     * soon as it arrives, so thumbnails appear first and the full images can then replace them.
     */
    public final void initGalleryLoader(List<UserProfileBean.GalleryBean> gallery, final IJoyDirType type) {
        GalleryDownloadTask.Callback listener = new GalleryDownloadTask.Callback() {

            @Override
            public void onItemDownloaded(UserProfileBean.GalleryBean item) {
                int slot = item.getSlot();
                // Items with DENIED status are not drawn, so the slot keeps its current image or
                // placeholder.
                if (item.getStatus() == UserGalleryStatus.DENIED.getValue()) {
                    return;
                }
                // Slot values outside 0-5 match no case and are ignored; a null local file is
                // skipped by showGalleryImage.
                String imagePath = item.getLocalFile();
                switch (slot) {
                    case 0:
                        showGalleryImage(imagePath, galleryImage1);
                        break;
                    case 1:
                        showGalleryImage(imagePath, galleryImage2);
                        break;
                    case 2:
                        showGalleryImage(imagePath, galleryImage3);
                        break;
                    case 3:
                        showGalleryImage(imagePath, galleryImage4);
                        break;
                    case 4:
                        showGalleryImage(imagePath, galleryImage5);
                        break;
                    case 5:
                        showGalleryImage(imagePath, galleryImage6);
                        break;
                }
            }

            @Override
            public void onAllDownloaded() {
                if (type == IJoyDirType.GALLERY_THUMBNAIL) {
                    // Reads userProfile again rather than the list passed in, so a profile
                    // replaced in the meantime gets the full-size pass.
                    initGalleryLoader(userProfile.getGallery(), IJoyDirType.GALLERY);
                }
            }
        };

        galleryTask = new GalleryDownloadTask<>(this, gallery, type, listener);
        galleryTask.execute();
    }

    /**
     * Slot 0 gets the avatar placeholder and slots 1-5 the plus icon, all at CENTER so the icon
     * keeps its own size; any other slot value changes nothing.
     */
    public void showEmptyGallerySlot(int slot) {
        switch (slot) {
            case 0:
                galleryImage1.setImageResource(R.mipmap.icon_holder_avatar);
                galleryImage1.setScaleType(ImageView.ScaleType.CENTER);
                break;
            case 1:
                galleryImage2.setImageResource(R.mipmap.icon_gallery_plus_small);
                galleryImage2.setScaleType(ImageView.ScaleType.CENTER);
                break;
            case 2:
                galleryImage3.setImageResource(R.mipmap.icon_gallery_plus_small);
                galleryImage3.setScaleType(ImageView.ScaleType.CENTER);
                break;
            case 3:
                galleryImage4.setImageResource(R.mipmap.icon_gallery_plus_small);
                galleryImage4.setScaleType(ImageView.ScaleType.CENTER);
                break;
            case 4:
                galleryImage5.setImageResource(R.mipmap.icon_gallery_plus_small);
                galleryImage5.setScaleType(ImageView.ScaleType.CENTER);
                break;
            case 5:
                galleryImage6.setImageResource(R.mipmap.icon_gallery_plus_small);
                galleryImage6.setScaleType(ImageView.ScaleType.CENTER);
                break;
        }
    }

    public final void pickAddress() {
        AddressPicker picker = new AddressPicker(this);
        // Reads the asset city.json, where provinces hold cities under "city" and cities hold
        // counties under "area", each level using "code" and "name".
        picker.setAddressMode("city.json", 1, new AddressJsonParser.Builder()
                .provinceCodeField("code")
                .provinceNameField("name")
                .provinceChildField("city")
                .cityCodeField("code")
                .cityNameField("name")
                .cityChildField("area")
                .countyCodeField("code")
                .countyNameField("name")
                .build());
        picker.getOkView().setTextColor(getResources().getColor(R.color.colorPrimary));
        picker.setOnAddressPickedListener(new OnAddressPickedListener() {
            @Override
            public void onAddressPicked(ProvinceEntity province, CityEntity city, CountyEntity county) {
                // Keeps only the province and city names, joined by one space: province A and city
                // B give "A B".
                selectedAddress = String.format(Locale.getDefault(), "%s %s", province.getName(), city.getName());
                ProgressSubscriberWrapper wrapper = new ProgressSubscriberWrapper(EditUserProfileActivity.this, true, addressCallback, getLifecycle());
                ApiClient.getInstance().setAddress(selectedAddress)
                        .subscribe(wrapper);
            }
        });
        picker.show();
    }

    public final void pickHeight() {
        NumberPicker picker = new NumberPicker(this);
        // 145 to 220 in steps of 1; an unset height (0) opens on 175.
        picker.setRange(145, 220, 1);
        picker.setDefaultValue(heightValue == 0 ? 175 : heightValue);
        picker.getLabelView().setText(R.string.user_height);
        picker.setFormatter(new WheelFormatter() {
            @Override
            public String formatItem(Object item) {
                // Each wheel item shows the number followed by the unit string, e.g. 175 and then
                // R.string.height_unit.
                return item.toString() + getString(R.string.height_unit);
            }
        });
        picker.getOkView().setTextColor(getResources().getColor(R.color.colorPrimary));
        picker.setOnNumberPickedListener(new OnNumberPickedListener() {
            @Override
            public void onNumberPicked(int position, Number item) {
                heightValue = (int) item;
                ProgressSubscriberWrapper wrapper = new ProgressSubscriberWrapper(EditUserProfileActivity.this, true, heightCallback, getLifecycle());
                ApiClient.getInstance().setHeight(heightValue)
                        .subscribe(wrapper);
            }
        });
        picker.show();
    }

    public final void pickLoveType() {
        String[] items = getResources().getStringArray(R.array.love_type);
        OptionPicker picker = new OptionPicker(this);
        picker.setData(items);
        // Opens on the current index, which is what bindProfile read, or 0 if bindProfile never
        // ran.
        picker.setDefaultPosition(loveTypeIndex);
        picker.getOkView().setTextColor(getResources().getColor(R.color.colorPrimary));
        picker.setOnOptionPickedListener(new OnOptionPickedListener() {
            @Override
            public void onOptionPicked(int position, Object item) {
                // The server receives the position in the array, not the shown text.
                loveTypeIndex = position;
                ProgressSubscriberWrapper wrapper = new ProgressSubscriberWrapper(EditUserProfileActivity.this, true, loveTypeCallback, getLifecycle());
                ApiClient.getInstance().setLoveType(loveTypeIndex)
                        .subscribe(wrapper);
            }
        });
        picker.show();
    }

    public final void pickWeight() {
        NumberPicker picker = new NumberPicker(this);
        // 30 to 200 in steps of 1; an unset weight (0) opens on 60.
        picker.setRange(30, 200, 1);
        picker.getLabelView().setText(R.string.user_weight);
        picker.setDefaultValue(weightValue == 0 ? 60 : weightValue);
        picker.setFormatter(new WheelFormatter() {
            @Override
            public String formatItem(Object item) {
                return item.toString() + getString(R.string.weight_unit);
            }
        });
        picker.getOkView().setTextColor(getResources().getColor(R.color.colorPrimary));
        picker.setOnNumberPickedListener(new OnNumberPickedListener() {
            @Override
            public void onNumberPicked(int position, Number item) {
                weightValue = (int) item;
                ProgressSubscriberWrapper wrapper = new ProgressSubscriberWrapper(EditUserProfileActivity.this, true, weightCallback, getLifecycle());
                ApiClient.getInstance().setWeight(weightValue)
                        .subscribe(wrapper);
            }
        });
        picker.show();
    }

    public final void pickBirthday() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so March gives 2, and the +1 makes it the 1-based month 3
        // that the date entities here use.
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        int dYear, dMonth, dDay;
        // A stored birthday opens the wheel on that date; otherwise it opens on today's month and
        // day 18 years back, the same as the upper bound.
        if (birthDate != null) {
            dYear = birthDate.getYear();
            dMonth = birthDate.getMonth();
            dDay = birthDate.getDay();
        } else {
            // 默认年份18岁
            dYear = year - 18;
            dMonth = month;
            dDay = day;
        }
        DatePicker picker = new DatePicker(this);
        DateWheelLayout wheelLayout = picker.getWheelLayout();
        // The allowed range runs from today's month and day 80 years back to the same day 18 years
        // back; for a current year Y, the wheel spans Y-80 to Y-18, so only ages 18 to 80 can be
        // picked.
        DateEntity minDate = new DateEntity();
        // 下限80年前，比如80岁
        minDate.setYear(year - 80);
        minDate.setMonth(month);
        minDate.setDay(day);
        // 上限18年前，即至少18岁
        DateEntity maxDate = new DateEntity();
        maxDate.setYear(year - 18);
        maxDate.setMonth(month);
        maxDate.setDay(day);

        DateEntity defaultDate = new DateEntity();
        defaultDate.setYear(dYear);
        defaultDate.setMonth(dMonth);
        defaultDate.setDay(dDay);

        wheelLayout.setRange(minDate, maxDate);
        wheelLayout.setDefaultValue(defaultDate);
        picker.getOkView().setTextColor(getResources().getColor(R.color.colorPrimary));
        picker.setOnDatePickedListener(new OnDatePickedListener() {
            @Override
            public void onDatePicked(int year, int month, int day) {
                // The shared birthDate is changed before the request, so on failure it keeps the
                // picked date; the string sent is the same one birthdayCallback later shows and
                // stores.
                if (birthDate == null) {
                    birthDate = new AgeCalculator.BirthDate();
                }
                birthDate.setYear(year);
                birthDate.setMonth(month);
                birthDate.setDay(day);
                ProgressSubscriberWrapper wrapper = new ProgressSubscriberWrapper(EditUserProfileActivity.this, true, birthdayCallback, getLifecycle());
                ApiClient.getInstance().setBirthday(birthDate.toString())
                        .subscribe(wrapper);
            }
        });
        picker.show();
    }

    /**
     * Draws a local file into the slot's view; an unknown slot returns without touching any view.
     */
    public final void setGalleryImage(int slot, String fullPath) {
        ImageView target = null;
        switch (slot) {
            case 0:
                target = galleryImage1;
                break;
            case 1:
                target = galleryImage2;
                break;
            case 2:
                target = galleryImage3;
                break;
            case 3:
                target = galleryImage4;
                break;
            case 4:
                target = galleryImage5;
                break;
            case 5:
                target = galleryImage6;
                break;
        }
        if (target == null) {
            return;
        }
        target.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.load(fullPath, target);
    }

    public final void bindProfile() {
        // Returns without changes while userProfile is null; onUserProfileReceived calls this
        // again once a profile is set.
        if (userProfile == null)
            return;
        //图库
        initGalleryLoader(userProfile.getGallery(), IJoyDirType.GALLERY_THUMBNAIL);
        signatureItem.setValue(userProfile.getSignature());
        nicknameItem.setValue(userProfile.getNickname());
        // 地址信息
        selectedAddress = userProfile.getAddress();
        // An empty address leaves the item's previous text in place.
        if (!TextUtils.isEmpty(selectedAddress)) addressItem.setValue(selectedAddress);
        // 语音自介
        try {
            voiceIntroView.setVoiceIntro(userProfile.getVoiceIntro(), userProfile.getVoiceIntroDuration());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String dateStr = userProfile.getBirthday();
        // A stored date is parsed as yyyy-MM-dd into birthDate, and the item shows the computed
        // age instead of the date.
        if (!AppUtils.isEmpty(dateStr)) {
            int age = AgeCalculator.calculateAge(dateStr);
            birthDate = AgeCalculator.parseBirthDate(dateStr, "yyyy-MM-dd");
            ageItem.setValue(String.valueOf(age));
        }

        // Null becomes 0 and only positive values are shown, e.g. 172 shows "172cm";
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        heightValue = userProfile.getHeight() == null ? 0 : userProfile.getHeight();
        if (heightValue > 0)
            heightItem.setValue(String.format(Locale.ENGLISH, "%dcm", heightValue));

        weightValue = userProfile.getWeight() == null ? 0 : userProfile.getWeight();
        if (weightValue > 0)
            weightItem.setValue(String.format(Locale.ENGLISH, "%dkg", weightValue));
        // The stored index selects the shown name from R.array.love_type, the same array
        // pickLoveType offers.
        loveTypeIndex = userProfile.getLoveType();
        String[] loveTypeNames = getResources().getStringArray(R.array.love_type);
        String loveType = loveTypeNames[loveTypeIndex];
        loveTypeItem.setValue(loveType);
    }

    public final void uploadGalleryImage(final int slot, String key, String fullPath) {

        Logger.verbose(TAG, String.format(Locale.getDefault(),
                "upload gallery image slot = %d, oss key:%s path:%s", slot, key, fullPath));
        // A null return from upload is treated as the upload not starting and only shows the
        // network toast.
        if (AliyunOssManager.getInstance().upload(key, fullPath, true, new GalleryUploadCallback(this, slot, key, fullPath)) == null) {
            ToastUtils.showShortToast(getString(R.string.network_interruption));
        }
    }

    @Override
    public void onImageSelected(String image) {
        if (!TextUtils.isEmpty(image)) {
            File file = new File(image);
            if (file.exists()) {
                // A key is generated for each selection, and the upload goes to selectedSlot as it
                // stands now.
                pendingOssKey = UniqueNames.generateOssKey();
                pendingFilePath = image;
                uploadGalleryImage(selectedSlot, pendingOssKey, image);
                return;
            }
        }
        // An empty path and a missing file both end here with a toast and no upload.
        ToastUtils.showShortToast(getString(R.string.image_acquisition_failed));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_NICKNAME:
                // Only result code 1000 applies an edit; any other code, including a cancelled
                // child activity, leaves the session as it was.
                if (resultCode == 1000) {
                    String nickname = data.getStringExtra("extra.nickname");
                    UserSession.setNickname(nickname);
                    // After the nickname is stored, the session's profile is handed to
                    // GameInviteManager.
                    UserProfileBean profile = UserSession.getProfile();
                    GameInviteManager.getInstance().updateSelfProfile(profile);
                }
                break;
            case REQ_CODE_SIGNATURE:
                if (resultCode == 1000) {
                    String signature = data.getStringExtra("extra.signature");
                    UserSession.setSignature(signature);
                }
                break;
            case REQ_CODE_VOICE_INTRO:
                if (resultCode == 1000) {
                    data.getStringExtra("extra.voice_intro.file_path");
                    String key = data.getStringExtra("extra.voice_intro.oss_key");
                    // A missing duration extra becomes 0.
                    int duration = data.getIntExtra("extra.voice_intro.duration", 0);
                    UserSession.setVoiceIntro(key, duration);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Gallery containers 1-6 map to slots 0-5; nickname opens its editor directly, while the
        // other edits go through their helper methods.
        int id = v.getId();
        if (id == R.id.edit_nickname) {
            startActivityForResult(new Intent(this, EditUserNicknameActivity.class), REQ_CODE_NICKNAME);
        } else if (id == R.id.edit_signature) {
            editSignature();
        } else if (id == R.id.edit_age) {
            pickBirthday();
        } else if (id == R.id.edit_address) {
            pickAddress();
        } else if (id == R.id.edit_love_type) {
            pickLoveType();
        } else if (id == R.id.edit_voice_info_view) {
            editVoiceIntro();
        } else if (id == R.id.edit_weight) {
            pickWeight();
        } else if (id == R.id.edit_height) {
            pickHeight();
        } else if (id == R.id.gallery_container_1) {
            pickGalleryImage(0);
        } else if (id == R.id.gallery_container_2) {
            pickGalleryImage(1);
        } else if (id == R.id.gallery_container_3) {
            pickGalleryImage(2);
        } else if (id == R.id.gallery_container_4) {
            pickGalleryImage(3);
        } else if (id == R.id.gallery_container_5) {
            pickGalleryImage(4);
        } else if (id == R.id.gallery_container_6) {
            pickGalleryImage(5);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views must be bound and listeners set before bindProfile, which writes into them;
        // bindProfile returns early if no profile is loaded yet.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_userinfo);
        titleBar = findViewById(R.id.title_bar);
        addressItem = findViewById(R.id.edit_address);
        nicknameItem = findViewById(R.id.edit_nickname);
        ageItem = findViewById(R.id.edit_age);
        signatureItem = findViewById(R.id.edit_signature);
        voiceIntroView = findViewById(R.id.voice_info_view);
        voiceInfoContainer = findViewById(R.id.edit_voice_info_view);
        weightItem = findViewById(R.id.edit_weight);
        heightItem = findViewById(R.id.edit_height);
        loveTypeItem = findViewById(R.id.edit_love_type);

        galleryImage1 = findViewById(R.id.gallery_1);
        galleryImage2 = findViewById(R.id.gallery_2);
        galleryImage3 = findViewById(R.id.gallery_3);
        galleryImage4 = findViewById(R.id.gallery_4);
        galleryImage5 = findViewById(R.id.gallery_5);
        galleryImage6 = findViewById(R.id.gallery_6);

        weightItem.setOnClickListener(this);
        heightItem.setOnClickListener(this);
        voiceInfoContainer.setOnClickListener(this);
        loveTypeItem.setOnClickListener(this);
        addressItem.setOnClickListener(this);
        ageItem.setOnClickListener(this);
        nicknameItem.setOnClickListener(this);
        signatureItem.setOnClickListener(this);
        findViewById(R.id.gallery_container_1).setOnClickListener(this);
        findViewById(R.id.gallery_container_2).setOnClickListener(this);
        findViewById(R.id.gallery_container_3).setOnClickListener(this);
        findViewById(R.id.gallery_container_4).setOnClickListener(this);
        findViewById(R.id.gallery_container_5).setOnClickListener(this);
        findViewById(R.id.gallery_container_6).setOnClickListener(this);
        ImmersionBar.with(this).statusBarDarkFont(true, 0f)
                .titleBar(titleBar, true)
                .navigationBarColor(R.color.color_F0F0F0)
                .navigationBarDarkIcon(true)
                .init();
        bindProfile();
        // Fetches the user's current restrictions for the gated edits; the result only lands in
        // UserSession.
        ProgressSubscriberWrapper wrapper = new ProgressSubscriberWrapper(EditUserProfileActivity.this, false, blockActionCallback, getLifecycle());
        ApiClient.getInstance().getUserBlockActions()
                .subscribe(wrapper);
    }

    @Override
    public void onDestroy() {
        // Clears the callback fields and cancels the current gallery loader; galleryCallback is a
        // factory method and has no field to clear.
        super.onDestroy();
        birthdayCallback = null;
        addressCallback = null;
        heightCallback = null;
        weightCallback = null;
        loveTypeCallback = null;
        deleteGalleryCallback = null;
        blockActionCallback = null;
        if (galleryTask != null) {
            galleryTask.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any playing voice intro when the activity pauses.
        voiceIntroView.stopPlayback();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the chooser only for this request code and only when AppHelper reports all
        // permissions granted; otherwise nothing happens.
        if (requestCode == PERMISSION_REQ_CODE && AppHelper.allPermissionsGranted(this, permissions, grantResults)) {
            boolean hasImage = false;
            for (UserProfileBean.GalleryBean item : userProfile.getGallery()) {
                // hasImage becomes true if any entry for selectedSlot has an image URL, e.g. slot
                // 2 with a stored key; the |= keeps an earlier match across later entries.
                hasImage |= item.getSlot() == selectedSlot && item.getImageUrl() != null;
            }
            showImagePicker(true, hasImage);
        }
    }

    /**
     * 上传图片到oss结果监听器
     */
    public static class GalleryUploadCallback implements DownloadCallback<Void> {

        public final int slot;
        public final String ossKey;
        public final String filePath;
        public final EditUserProfileActivity activity;

        /**
         * Carries the slot, key and file fixed at upload time through to the submit step.
         */
        public GalleryUploadCallback(EditUserProfileActivity activity, int slot, String key, String filePath) {
            this.activity = activity;
            this.slot = slot;
            this.ossKey = key;
            this.filePath = filePath;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(long complete, long total, int progress) {

        }

        @Override
        public void onError(String error) {
            // A failed upload only shows a toast; neither the profile nor the slot view has
            // changed yet.
            ToastUtils.showShortToast(activity.getString(R.string.failed_to_upload_avatar));

        }

        @Override
        public void onSuccess(Void response) {
            Logger.debug("EditUserProfileActivity", "上传用户gallery到oss成功");
            // runOnUiThread runs the submit at once when already on the UI thread and otherwise
            // posts it there, so ApiClient and the views are used from the main thread.
            activity.runOnUiThread(new SubmitRunnable(this));
        }

        /**
         * Second step of the upload: registers the uploaded key for the slot through
         * addGalleryImage, and galleryCallback updates the profile and the view once the server
         * accepts it.
         */
        public static class SubmitRunnable implements Runnable {

            public final GalleryUploadCallback callback;

            public SubmitRunnable(GalleryUploadCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                ProgressSubscriberWrapper wrapper = new ProgressSubscriberWrapper(callback.activity, true,
                        callback.activity.galleryCallback(callback.slot, callback.ossKey, callback.filePath), callback.activity.getLifecycle());
                ApiClient.getInstance().addGalleryImage(callback.slot, callback.ossKey)
                        .subscribe(wrapper);
            }
        }
    }
}
