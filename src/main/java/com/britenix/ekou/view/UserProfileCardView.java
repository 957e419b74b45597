/*
 * Inflates a user profile card and fills it from a UserProfileBean. bindProfile must run first: it
 * stores the profile and isSelf, sets up the image pager, starts the gallery download, fills the
 * text fields and device list and wires the click targets. The download runs in two passes,
 * thumbnails and then full images, and each finished item rebuilds the pager's list. The copy-ID
 * click handler and the second gallery pass both read the stored profile, so they depend on a
 * prior bind.
 */
package com.britenix.ekou.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.action.AppHelper;
import app.ui.adapter.BannerImageAdapter;
import app.ui.adapter.UserDeviceAdapter;
import app.core.base.support.task.GalleryDownloadTask;
import app.util2.AgeCalculator;
import app.util2.AppUtils;
import app.util2.ToastUtils;
import com.zhpan.indicator.option.IndicatorOptions;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.HeartRecordActivity;
import com.britenix.ekou.activity.RelationUserActivity;
import com.britenix.ekou.activity.UserWaveActivity;
import com.britenix.ekou.common.response.UserDeviceBean;
import com.britenix.ekou.common.response.UserProfileBean;
import com.britenix.ekou.constants.IJoyDirType;
import com.britenix.ekou.constants.UserGalleryStatus;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.indicator.IndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserProfileCardView extends LinearLayout implements View.OnClickListener {
    public Context context;
    public UserProfileBean userProfile;

    public TextView nicknameView;
    public TextView signatureView;
    public TextView ageView;
    public TextView heightView;
    public TextView waveCountView;
    public TextView fansCountView;
    public TextView heartCountView;
    public TextView followingCountView;
    public TextView loveTypeView;
    public TextView loveIdView;
    public TextView addressView;
    public UserVoiceIntroView voiceIntroView;
    public View fansGroup;
    public View followingGroup;
    public View waveGroup;
    public View heartGroup;
    public XRecyclerView devicesList;
    public BannerViewPager<String> galleryPager;
    public IndicatorView indicatorView;

    /**
     * Copied from the bound profile; it decides whether CREATED gallery items are shown and
     * whether the heart, fans and following groups open their lists.
     */
    public boolean isSelf;

    public UserProfileCardView(Context context) {
        this(context, null);
    }

    public UserProfileCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.user_profile_card, this);

        nicknameView = findViewById(R.id.user_nickname);
        signatureView = findViewById(R.id.user_signature);
        ageView = findViewById(R.id.user_age);
        heightView = findViewById(R.id.user_height);
        waveCountView = findViewById(R.id.wave_count);
        fansCountView = findViewById(R.id.fans_count);
        heartCountView = findViewById(R.id.heart_count);
        followingCountView = findViewById(R.id.following_count);
        loveTypeView = findViewById(R.id.user_love_type);
        loveIdView = findViewById(R.id.user_love_id);
        addressView = findViewById(R.id.user_address);
        voiceIntroView = findViewById(R.id.voice_intro_view);

        // The copy button and the love ID text both route to onClick, which copies the ID.
        View copyLoveId = findViewById(R.id.btn_copy_id);
        copyLoveId.setOnClickListener(this);
        loveIdView.setOnClickListener(this);

        fansGroup = findViewById(R.id.fans_group);
        followingGroup = findViewById(R.id.following_group);

        waveGroup = findViewById(R.id.user_wave_group);
        heartGroup = findViewById(R.id.user_heart_group);
        devicesList = findViewById(R.id.user_list_view);
        galleryPager = findViewById(R.id.user_gallery);
        indicatorView = findViewById(R.id.indicator_view);
    }

    /**
     * Attached only when the card shows the user's own profile; the activity is started through
     * the stored context.
     */
    private void openHeartRecord(View view) {
        Intent intent = new Intent(getContext(), HeartRecordActivity.class);
        context.startActivity(intent);
    }

    private void openFansList(View view) {
        Intent intent = new Intent(getContext(), RelationUserActivity.class);
        // Type 1 opens the fans list; openFollowingList uses 0 for the same activity.
        intent.putExtra("extra_relation_user_type", 1);
        context.startActivity(intent);
    }

    private void openFollowingList(View view) {
        Intent intent = new Intent(getContext(), RelationUserActivity.class);
        intent.putExtra("extra_relation_user_type", 0);
        context.startActivity(intent);
    }

    private void openWaveList(final UserProfileBean user, View view) {
        Intent intent = new Intent(getContext(), UserWaveActivity.class);
        // The wave list gets the shown user's ID and nickname, so it works for other users' cards
        // too.
        intent.putExtra("extra.user_id", user.getUserId());
        intent.putExtra("extra.user_nickname", user.getNickname());
        context.startActivity(intent);
    }

    public final void setupDevices(List<UserDeviceBean> devices) {
        // A null or empty list hides the whole device row instead of showing an empty list.
        if (devices != null && !devices.isEmpty()) {
            devicesList.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            devicesList.setLayoutManager(layoutManager);

            // Refresh and load-more are disabled and their header and footer views hidden, so the
            // list acts as a plain horizontal row.
            devicesList.setPullRefreshEnabled(false);
            devicesList.setLoadingMoreEnabled(false);
            devicesList.getDefaultRefreshHeaderView().setVisibility(View.GONE);
            devicesList.getFootView().setVisibility(View.GONE);
            devicesList.getDefaultFootView().setVisibility(View.GONE);

            UserDeviceAdapter adapter = new UserDeviceAdapter(context, devices);
            devicesList.setAdapter(adapter);
            // A zero-size layout for the refresh header keeps it from taking space even though it
            // stays attached.
            ViewGroup.MarginLayoutParams layoutParams = new RecyclerView.LayoutParams(0, 0);
            layoutParams.setMargins(0, 0, 0, 0);
            devicesList.getDefaultRefreshHeaderView().setLayoutParams(layoutParams);
        } else {
            devicesList.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the task from the latest loadGallery call; each call replaces it, so the thumbnail
     * task is lost once the full-size pass starts.
     */
    public GalleryDownloadTask<UserProfileCardView> galleryDownloadTask;

    public GalleryDownloadTask<UserProfileCardView> getGalleryDownloadAsyncTask() {
        return galleryDownloadTask;
    }

    public final void loadGallery(final List<UserProfileBean.GalleryBean> galleryList, final IJoyDirType type) {
        // The callback captures galleryList and type, so each pass filters the list it was started
        // with.
        this.galleryDownloadTask =
                new GalleryDownloadTask<>(this, galleryList, type, new GalleryDownloadTask.Callback() {
                    @Override
                    public void onItemDownloaded(UserProfileBean.GalleryBean value) {
                        // Each downloaded item rebuilds the whole list from galleryList, so images
                        // appear progressively; items not yet downloaded drop out by the
                        // local-file check.
                        List<String> localFiles = new ArrayList<>();
                        for (UserProfileBean.GalleryBean galleryBean : galleryList) {
                            String photo = galleryBean.getImageUrl();
                            String localFile = galleryBean.getLocalFile();

                            UserGalleryStatus status = UserGalleryStatus.fromValue(galleryBean.getStatus());
                            // DENIED items are never shown; CREATED items only to the owner; items
                            // without a local file or image URL are skipped. For a viewer who is
                            // not the owner, with statuses DENIED, CREATED and another status all
                            // downloaded, only the third is shown.
                            if (UserGalleryStatus.DENIED.equals(status)) {
                                continue;
                            } else if (UserGalleryStatus.CREATED.equals(status) && !isSelf) {
                                continue;
                            } else if (localFile == null || TextUtils.isEmpty(photo)) {
                                continue;
                            }
                            localFiles.add(localFile);
                        }
                        galleryPager.refreshData(localFiles);
                    }

                    @Override
                    public void onAllDownloaded() {
                        // Thumbnails are shown first, then the full-size images are loaded
                        if (type == IJoyDirType.GALLERY_THUMBNAIL) {
                            // The full-size pass reads the gallery of the profile bound now, not
                            // the captured list, and uses type GALLERY, so this chain runs only
                            // once per bind.
                            loadGallery(userProfile.getGallery(), IJoyDirType.GALLERY);
                        }
                    }
                });
        galleryDownloadTask.execute();
    }

    public void bindProfile(final UserProfileBean user, Lifecycle lifecycle) {
        // A null profile leaves the card as it was, including any earlier profile.
        if (user == null) {
            return;
        }
        this.userProfile = user;
        this.isSelf = user.isSelf();
        // Aspect ratio 1 keeps the gallery square.
        AppHelper.setBannerAspectRatio(galleryPager, 1f);

        IndicatorOptions options = new IndicatorOptions();
        options.setIndicatorStyle(4);
        indicatorView.setIndicatorOptions(options);

        BannerImageAdapter adapter = new BannerImageAdapter();
        galleryPager.setLifecycleRegistry(lifecycle);
        galleryPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.dp_5));
        galleryPager.setAutoPlay(false);
        galleryPager.setIndicatorSliderColor(0xFFC7C7C7, getResources().getColor(R.color.colorPrimary));
        galleryPager.setIndicatorStyle(4);
        galleryPager.setIndicatorSlideMode(3);
        galleryPager.setIndicatorSliderGap(8);
        galleryPager.setIndicatorView(indicatorView);
        galleryPager.setAdapter(adapter);
        // The pager is configured and created before loadGallery starts, so download callbacks
        // find it already set up when they call refreshData.
        galleryPager.create();
        loadGallery(user.getGallery(), IJoyDirType.GALLERY_THUMBNAIL);

        String ageFormat = context.getString(R.string.user_age_value);
        int age = AgeCalculator.calculateAge(user.getBirthday());
        // An age of zero or below, as calculated from the birthday, shows the unknown-age text.
        if (age > 0) {
            String text = String.format(Locale.getDefault(), ageFormat, age);
            ageView.setText(text);
        } else {
            ageView.setText(R.string.profile_age_unknown);
        }

        // Any failure while setting the voice intro is caught and printed, so the rest of the card
        // still gets bound.
        try {
            voiceIntroView.setVoiceIntro(user.getVoiceIntro(), user.getVoiceIntroDuration());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String heightFormat = context.getString(R.string.user_height_value);
        // A null height is treated as 0 and, like any non-positive value, shows the unknown-height
        // text.
        int height = user.getHeight() == null ? 0 : user.getHeight();
        if (height > 0) {
            String text = String.format(Locale.getDefault(), heightFormat, height);
            heightView.setText(text);
        } else {
            heightView.setText(R.string.profile_height_unkown);
        }

        String loveIdFormat = context.getString(R.string.user_love_id_value);
        String text = String.format(Locale.getDefault(), loveIdFormat, user.getLoveId());
        loveIdView.setText(text);

        String[] loveTypes = getResources().getStringArray(R.array.love_type);
        // A non-null love type is used directly as an index into the love_type array, so it must
        // fall within that array; null leaves the text view unchanged.
        Integer typeIndex = user.getLoveType();
        if (typeIndex != null) {
            loveTypeView.setText(loveTypes[typeIndex]);
        }

        String address = user.getAddress();
        if (!TextUtils.isEmpty(address)) {
            addressView.setText(address);
        } else {
            addressView.setText(R.string.profile_item_unknown);
        }

        String signature = user.getSignature();
        if (!TextUtils.isEmpty(signature)) {
            signatureView.setText(signature);
        } else if (isSelf) {
            signatureView.setText(R.string.empty_user_signature_tip);
        } else {
            signatureView.setText(R.string.empty_user_signature_tip);
        }

        setupDevices(user.getDevices());

        nicknameView.setText(user.getNickname());
        fansCountView.setText(String.valueOf(user.getFansCount()));
        waveCountView.setText(String.valueOf(user.getWaveCount()));
        followingCountView.setText(String.valueOf(user.getFollowingCount()));

        // Reset to 0 first so a profile without a heart summary does not show an earlier value.
        heartCountView.setText(String.valueOf(0));
        if (user.getHeartSummary() != null) {
            heartCountView.setText(String.valueOf(user.getHeartSummary().getHistoryHeart()));
        }

        // Only the owner can open the heart record, fans and following lists; for other users the
        // fans and following groups lose their listeners.
        if (isSelf) {
            heartGroup.setOnClickListener(view -> openHeartRecord(view));

            fansGroup.setOnClickListener(view -> openFansList(view));

            followingGroup.setOnClickListener(view -> openFollowingList(view));
        } else {
            fansGroup.setOnClickListener(null);
            followingGroup.setOnClickListener(null);
        }

        waveGroup.setOnClickListener(view -> openWaveList(user, view));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Clicks before any profile is bound do nothing.
        if (userProfile == null) {
            return;
        }
        if (viewId == R.id.btn_copy_id || viewId == R.id.user_love_id) {
            AppUtils.copyToClipboard(context, userProfile.getLoveId());
            ToastUtils.showShortToastById(R.string.user_love_id_copyed);
        }
    }

    public void stopVoiceIntro() {
        // Lets the host stop playback, such as when leaving the screen.
        voiceIntroView.stopPlayback();
    }
}
