/*
 * Controller side of remote play, opened from a signaling invite. It reads the invite id, the
 * inviter's id and the JSON invite data from intent extras. A missing inviter id or missing data
 * closes the screen. It then parses the GameInviteBean, takes its channel, adds the waiting and
 * info fragments hidden, and starts in waitingState; showInfoState later moves to the game view.
 */
package com.britenix.ekou.activity;

import androidx.fragment.app.FragmentTransaction;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import app.finding.CallInviteFragment;
import app.finding.ControllerFragment;
import app.util2.AppUtils;
import app.util2.Logger;

import com.google.gson.Gson;
import com.sevenblock.uekou.R;
import com.britenix.ekou.common.response.GameInviteBean;
import com.britenix.ekou.im.UserInfo;

public class GameHyperLinksControllerActivity extends GameHyperLinksBaseActivity {
    /**
     * Both fragments are added hidden in one transaction before switchState, so showFragment only
     * has to hide and show them. The fragment manager runs the two transactions in commit order.
     */
    public final void setupFragments() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        waitingFragment = new CallInviteFragment();

        transaction.add(R.id.fragment_container, waitingFragment);

        infoFragment = new ControllerFragment();
        transaction.add(R.id.fragment_container, infoFragment);

        transaction.hide(waitingFragment);
        transaction.hide(infoFragment);

        transaction.commit();

        switchState(waitingState);
    }

    /**
     * Moves to infoState, which loads the game page with the invite's channel and device serial.
     */
    public void showInfoState() {
        switchState(infoState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_hyperlinks);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        UserInfo info = UserInfo.getInstance();

        // On this side the peer fields hold the profile read from UserInfo, while avatarUrl and
        // nickName are later filled with the inviter's profile.
        peerNickName = info.getNickName();
        peerAvatarUrl = info.getFaceUrl();

        if (AppUtils.isEmpty(peerNickName) || AppUtils.isEmpty(peerAvatarUrl)) {
            finish();
        }

        Intent intent = getIntent();
        signalingInviteId = intent.getStringExtra("signaling_invite_id");
        inviterLoveId = intent.getStringExtra("signaling_inviter_love_id");

        String signalingData = intent.getStringExtra("signaling_data");

        // Both the inviter id and the invite data must be non-empty; otherwise the reason is
        // logged and the screen closes before any fragment is set up.
        if (TextUtils.isEmpty(inviterLoveId)) {
            Logger.log("UEKOU-GAME", "无效的inviter love id");
            finish();
            return;
        }

        if (TextUtils.isEmpty(signalingData)) {
            Logger.log("UEKOU-GAME", "无效的signaling data");
            finish();
            return;
        }

        Gson gson = new Gson();

        // channelId comes from the parsed invite instead of a play URL, because this side never
        // requests one.
        inviteBean = gson.fromJson(signalingData, GameInviteBean.class);

        channelId = inviteBean.getChannelId();

        setupFragments();
    }
}
