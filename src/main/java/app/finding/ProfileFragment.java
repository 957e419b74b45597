/*
 * Shows the current profile from UserSession on a card, above a set of entries that each open
 * another screen. The card is bound when the view is built. It is bound again when a
 * UserProfileBean or an AliyunOssTokenFirstCreatedEvent arrives on EventBus while the view exists.
 * The card's voice intro is stopped on pause, and releaseProfileCard lets a caller stop it as
 * well.
 */
package app.finding;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class ProfileFragment extends BaseFragment {

    public UserProfileCardView profileCard;
    public View editProfileTitle;
    public View favouriteItem;
    public View accountItem;
    public View customerContractItem;
    public View shareItem;
    public View durationItem;

    /**
     * Each open method ignores its View argument. It builds an explicit Intent from getContext()
     * and starts the target screen from this fragment.
     */
    private void openEditProfile(View view) {
        Intent intent = new Intent(getContext(), EditUserProfileActivity.class);
        startActivity(intent);
    }

    private void openFavourites(View view) {
        Intent intent = new Intent(getContext(), MyFavWaveActivity.class);
        startActivity(intent);
    }

    private void openSettings(View view) {
        Intent intent = new Intent(getContext(), SettingsActivity.class);
        startActivity(intent);
    }

    private void openAbout(View view) {
        Intent intent = new Intent(getContext(), AboutUsActivity.class);
        // This is the only entry that adds an extra, a false boolean under the key
        // extra.show.agreement. Its meaning is up to the receiving activity.
        intent.putExtra("extra.show.agreement", false);
        startActivity(intent);
    }

    private void openShare(View view) {
        Intent intent = new Intent(getContext(), AppShareActivity.class);
        startActivity(intent);
    }

    private void openDurationRecord(View view) {
        Intent intent = new Intent(getContext(), DurationRecordActivity.class);
        startActivity(intent);
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .navigationBarColor(R.color.color_main_menu)
                .autoNavigationBarDarkModeEnable(true, 0f)
                .init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_me_fragment, null);

        profileCard = rootView.findViewById(R.id.my_profile_card);
        editProfileTitle = rootView.findViewById(R.id.edit_profile_title);
        favouriteItem = rootView.findViewById(R.id.settings_user_fav);
        accountItem = rootView.findViewById(R.id.settings_user_account);
        customerContractItem = rootView.findViewById(R.id.settings_customer_contract);
        shareItem = rootView.findViewById(R.id.settings_app_share);
        durationItem = rootView.findViewById(R.id.settings_user_duration);

        // Reads the stored profile at build time; later changes reach the card only through the
        // two event handlers below.
        UserProfileBean user = UserSession.getProfile();
        // Passes this fragment's Lifecycle to the card along with the profile.
        profileCard.bindProfile(user, getLifecycle());
        bindClickListeners();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister call in onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the voice intro whenever the fragment pauses, so it does not keep playing on
        // another screen.
        profileCard.stopVoiceIntro();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserProfileUpdate(UserProfileBean bean) {
        // The posted bean is bound directly, without reading UserSession.
        profileCard.bindProfile(bean, getLifecycle());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAliyunOssTokenFirstCreatedEvent(AliyunOssTokenFirstCreatedEvent event) {
        // Re-reads the profile from UserSession and binds it again; the event object itself is not
        // passed on.
        UserProfileBean user = UserSession.getProfile();
        profileCard.bindProfile(user, getLifecycle());
    }

    public final void bindClickListeners() {
        // Each entry maps to one screen. Going by the code, the account entry opens
        // SettingsActivity and the customer contract entry opens AboutUsActivity.
        editProfileTitle.setOnClickListener(v -> openEditProfile(v));
        favouriteItem.setOnClickListener(v -> openFavourites(v));
        accountItem.setOnClickListener(v -> openSettings(v));
        customerContractItem.setOnClickListener(v -> openAbout(v));
        shareItem.setOnClickListener(v -> openShare(v));
        durationItem.setOnClickListener(v -> openDurationRecord(v));
    }

    public void releaseProfileCard() {
        // The null check lets this be called before onCreateView, or on an instance whose view was
        // never built.
        if (profileCard != null) {
            profileCard.stopVoiceIntro();
        }
    }
}
