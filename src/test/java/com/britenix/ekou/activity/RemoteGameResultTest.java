/*
 * Checks how Main handles a RemoteGameResult posted on the default EventBus. A player's result is
 * uploaded to Backend with the peer as controller. The duration record popup appears only when the
 * game's duration beats this player's earlier games. The helpers build a result, find the uploaded
 * game by this player's love id and its duration, and read the latest popup window.
 * RemotePlayTest.setUp must run first, since it sets RemotePlayTest.me, and leave releases the
 * device after each test.
 */
package com.britenix.ekou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import app.popup.DurationRecordPopup;

import com.britenix.ekou.common.response.RemoteGameResult;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.AppTest;
import standin.Backend;

public class RemoteGameResultTest extends AppTest {

    /**
     * Every field but the duration is fixed, so the duration alone tells the test's uploads apart.
     * The remote love id matches the peer given to setUp, so the uploaded controllerLoveId can be
     * checked against it.
     */
    static RemoteGameResult result(int duration) {
        RemoteGameResult result = new RemoteGameResult();
        result.setPlayer(true);
        result.setChannelId("chan50");
        result.setRemoteLoveId("peer-50");
        result.setScore(7);
        result.setDuration(duration);
        return result;
    }

    /** The uploaded game of this player with the duration, if any. */
    static JsonObject game(int duration) {
        for (JsonObject game : Backend.games()) {
            // This matches on both player and duration, so each of the test's posts is found on
            // its own; a game that was never uploaded gives null.
            if (RemotePlayTest.me.equals(game.get("playerLoveId").getAsString()) && game.get("duration").getAsInt() == duration) {
                return game;
            }
        }
        return null;
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @After
    public void leave() {
        RemotePlayTest.releaseDevice();
    }

    @Test
    public void mainUploadsTheResultAndShowsTheRecordOnlyWhenItBeatsTheHistory() {
        RemotePlayTest.setUp("13800139050", "peer-50");
        // a game longer than the history so far (as the game page's bridge posts it): uploaded, record popup
        EventBus.getDefault().post(result(120));
        waitUntil(() -> game(120) != null);
        assertEquals("peer-50", game(120).get("controllerLoveId").getAsString());
        // The record popup is shown asynchronously, so the test waits for it to be the latest
        // popup and showing before dismissing it.
        waitUntil(() -> popup() instanceof DurationRecordPopup && popup().isShowing());
        popup().dismiss();

        // a controller's result (not dual control) is not uploaded; a shorter game is, without a popup
        RemoteGameResult controller = result(300);
        controller.setPlayer(false);
        EventBus.getDefault().post(controller);
        EventBus.getDefault().post(result(60));
        waitUntil(() -> game(60) != null);
        // Waiting for game(60) only proves the later post was handled, so a further second is
        // advanced to give any upload of the controller's result, or any popup for the shorter
        // game, time to appear before the negative checks.
        advance(1000);
        assertEquals(null, game(300));
        assertFalse(popup().isShowing());
    }
}
