/*
 * Builds the "me" tab: a profile card plus six rows, each opening its own activity. onCreateView
 * binds the card from UserSession and wires the rows. Between onViewCreated and onDestroyView the
 * fragment listens on the default EventBus. A posted UserProfileBean rebinds the card with that
 * bean, and an AliyunOssTokenFirstCreatedEvent rebinds it from the session. onPause stops the
 * card's voice intro, and releaseProfileCard lets outside code do the same.
 */
package app.game.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.UserSession;
import app.state.AliyunOssTokenFirstCreatedEvent;

import base.ui.BaseFragment;

import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.AboutUsActivity;
import com.britenix.ekou.activity.AppShareActivity;
import com.britenix.ekou.activity.DurationRecordActivity;
import com.britenix.ekou.activity.EditUserProfileActivity;
import com.britenix.ekou.activity.MyFavWaveActivity;
import com.britenix.ekou.activity.SettingsActivity;
import com.britenix.ekou.common.response.UserProfileBean;
import com.britenix.ekou.view.UserProfileCardView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeFragment extends BaseFragment
{
    /**
     * Bound again on each profile event; each bind receives the fragment's lifecycle.
     */
    public UserProfileCardView profileCard;
    public View editProfileTitle;
    public View favView;
    public View accountView;
    public View customerContractView;
    public View shareView;
    public View durationView;

    @Override
    public void initImmersionBar()
    {
        ImmersionBar.with(this)
                .navigationBarColor(R.color.color_main_menu)
                .autoNavigationBarDarkModeEnable(true, 0f)
                .init();
    }

    /**
     * Any AliyunOssTokenFirstCreatedEvent rebinds the card from UserSession, not from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAliyunOssTokenFirstCreatedEvent(AliyunOssTokenFirstCreatedEvent event)
    {
       // Because the data comes from UserSession, this handler shows whatever profile the session
       // holds when the event arrives.
       UserProfileBean userProfileBean = UserSession.getProfile();
        profileCard.bindProfile(userProfileBean, this.getLifecycle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = View.inflate(getContext(), R.layout.main_me_fragment, null);
        profileCard = view.findViewById(R.id.my_profile_card);
        editProfileTitle = view.findViewById(R.id.edit_profile_title);
        favView = view.findViewById(R.id.settings_user_fav);
        accountView = view.findViewById(R.id.settings_user_account);
        customerContractView = view.findViewById(R.id.settings_customer_contract);
        shareView = view.findViewById(R.id.settings_app_share);
        durationView = view.findViewById(R.id.settings_user_duration);
        UserProfileBean userProfileBean  = UserSession.getProfile();
        // Binding here lets the card show the session profile before any event arrives.
        profileCard.bindProfile(userProfileBean, getLifecycle());
        bindClickListeners();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Needs the six views from onCreateView; calling it before they are set throws
     * NullPointerException.
     */
    public final void bindClickListeners()
    {
        editProfileTitle.setOnClickListener(this::openEditProfile);
        favView.setOnClickListener(this::openFavWaves);
        accountView.setOnClickListener(this::openSettings);
        customerContractView.setOnClickListener(this::openAboutUs);
        shareView.setOnClickListener(this::openAppShare);
        durationView.setOnClickListener(this::openDurationRecord);
    }

    private void openDurationRecord(View view) {
        startActivity(new Intent(getContext(), DurationRecordActivity.class));
    }

    private void openAppShare(View view)
    {
        startActivity(new Intent(getContext(), AppShareActivity.class));
    }

    private void openAboutUs(View view)
    {
        Intent intent = new Intent(getContext(), AboutUsActivity.class);
        // AboutUsActivity receives false under the "extra.show.agreement" key.
        intent.putExtra("extra.show.agreement", false);
        startActivity(intent);
    }

    private void openSettings(View view)
    {
        startActivity(new Intent(getContext(), SettingsActivity.class));
    }

    private void openFavWaves(View view)
    {
        startActivity(new Intent(getContext(), MyFavWaveActivity.class));
    }

    private void openEditProfile(View view)
    {
        startActivity(new Intent(getContext(), EditUserProfileActivity.class));
    }

    /**
     * The null check lets outside callers use this before onCreateView has set the card.
     */
    public void releaseProfileCard()
    {
        if (profileCard != null) {
            profileCard.stopVoiceIntro();
        }
    }

    /**
     * Subscribed by parameter type, so any UserProfileBean posted on the default bus while the
     * view exists rebinds the card.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserProfileUpdate(UserProfileBean userProfileBean)
    {
        // Binds the profile carried by the event, not the one in UserSession.
        profileCard.bindProfile(userProfileBean, getLifecycle());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Registration matches the view's lifetime; onDestroyView unregisters.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onPause()
    {
        super.onPause();
        // Runs on every pause, so the voice intro stops whenever the fragment leaves the
        // foreground; it assumes the card exists by then.
        profileCard.stopVoiceIntro();
    }
}
