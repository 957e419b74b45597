/*
 * Player side of remote play. It requires a logged-in profile, whose nickname and avatar become
 * the local user's details. If the intent has a controller id, the flow starts in inviteState and
 * invites that controller; if not, it starts in shareState. Three fragments are added hidden up
 * front, and the public methods switch states or close the screen when the peer leaves.
 */
package com.britenix.ekou.activity;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import app.finding.GameInviteFragment;
import app.finding.FriendSelectFragment;
import app.finding.PlayerFragment;
import app.core.UserSession;
import app.ble2.GameSession;
import app.util2.Logger;

import com.sevenblock.uekou.R;
import com.britenix.ekou.common.response.UserProfileBean;

public class GameHyperLinksPlayerActivity extends GameHyperLinksBaseActivity {
    /**
     * getSupportFragmentManager returns the activity's single manager, so this is the same
     * instance the base class keeps in fragmentManager and uses in showFragment.
     */
    public FragmentManager playerFragmentManager;

    /**
     * True when the intent has no "extra.controller.id". The flow then starts in shareState and
     * no invite is sent. Otherwise it starts in inviteState.
     */
    public boolean isHost;

    /**
     * The parameter hides the field of the same name; the caller passes the field's value.
     */
    public final void setupFragments(boolean isHost) {
        playerFragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = playerFragmentManager.beginTransaction();

        inviteFragment = new GameInviteFragment();

        transaction.add(R.id.fragment_container, inviteFragment);

        friendSelectFragment = new FriendSelectFragment();

        transaction.add(R.id.fragment_container, friendSelectFragment);

        playingFragment = new PlayerFragment();
        transaction.add(R.id.fragment_container, playingFragment);

        transaction.hide(inviteFragment);
        transaction.hide(friendSelectFragment);
        transaction.hide(playingFragment);

        transaction.commit();

        // The starting state is chosen only here; both starting states request a play URL on
        // entry.
        if (isHost) {
            switchState(shareState);
        } else {
            switchState(inviteState);
        }
    }

    public void showPlayingState() {
        switchState(playingState);
    }

    public void showInviteState() {
        switchState(inviteState);
    }

    /**
     * Closes the screen unless a game is being played, so leaving during setup ends the session.
     */
    public void finishIfNotPlaying() {
        if (currentState != playingState) {
            finish();
        }
    }

    /**
     * The channel's "remove" frame: the peer has left. The toy goes idle; while playing, the game
     * page (which gets the frame too) ends the game through its exit, otherwise the screen closes.
     */
    public void onChannelRemoved() {
        // The toy is put into idle before the screen may close, so it happens both while playing
        // and otherwise.
        playingFragment.toyController.startIdle();
        finishIfNotPlaying();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_hyperlinks);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        GameSession.getInstance();

        UserProfileBean profileBean = UserSession.getProfile();

        // Without a profile the activity closes before any fragment is set up.
        if (profileBean == null) {
            Logger.log("UEKOU-GAME", "用户未登录，不能远程玩");
            finish();
            return;
        }

        // These become the local user's details in ShareState and PlayingState.
        nickName = profileBean.getNickname();
        avatarUrl = profileBean.getAvatar();

        Intent intent = getIntent();
        controllerId = intent.getStringExtra("extra.controller.id");

        // Only null counts as no controller: an empty string extra makes isHost false, and
        // InviteState's empty check then skips the profile lookup and play-URL request.
        if (controllerId != null) {
            isHost = false;
        } else {
            isHost = true;
        }

        setupFragments(isHost);
    }
}
