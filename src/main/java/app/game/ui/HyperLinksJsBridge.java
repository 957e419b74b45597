/*
 * Receives calls from the game page's JavaScript and turns them into toy motions through the
 * fragment's gameController. The start, channel-remove and game-over calls first run the base
 * bridge's handling. On exit it parses the JSON result, fills in the control mode and both love
 * ids, sets the result on the host activity and finishes the activity.
 */
package app.game.ui;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import app.util2.Logger;

import com.google.gson.Gson;
import com.britenix.ekou.common.response.RemoteGameResult;
import app.game.message.GameIntents;

public class HyperLinksJsBridge extends BaseGameFragment.GameJsBridge {

    private final HyperLinksGameFragment fragment;

    public HyperLinksJsBridge(HyperLinksGameFragment fragment) {
        // GameJsBridge is an inner class of BaseGameFragment, so it needs an enclosing fragment
        // instance, supplied by this qualified super call.
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    @JavascriptInterface
    public void onGameStart() {
        Logger.info("HALL-GAME", "onGameStart");
        super.onGameStart();
        // After the base start handling, the page is sent the fragment's current deviceInfo, which
        // is null when no device is connected.
        fragment.gameSender.onDeviceInfo(HyperLinksGameFragment.getDeviceInfo(fragment));
    }

    @Override
    @JavascriptInterface
    public void onPreCommonGestureStart(String strength) {
        try {
            // A non-numeric strength throws NumberFormatException, which is caught and printed, so
            // no motion is sent.
            int strengthInt = Integer.parseInt(strength);
            fragment.gameController.sendBurstMotion(strengthInt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @JavascriptInterface
    public void onPreCommonGestureStop() {
        fragment.gameController.sendSwipeMotion();
    }

    @Override
    @JavascriptInterface
    public void onBurstActivated(String activated) {
        // parseBoolean gives true only for "true" in any letter case; null or any other text sends
        // false.
        boolean enable = Boolean.parseBoolean(activated);
        fragment.gameController.sendSuckMotion(enable);
    }

    @Override
    @JavascriptInterface
    public void onChannelRemove(String msg) {
        super.onChannelRemove(msg);
        fragment.gameController.sendIdleMotion();
    }

    @Override
    @JavascriptInterface
    public void onGameOver(String score) {
        super.onGameOver(score);
        HyperLinksGameFragment.stopStrengthOnGameOver(fragment);
        fragment.gameController.sendIdleMotion();
    }

    @Override
    @JavascriptInterface
    public void onGameExit(String results) {
        // The toy is set idle before parsing, so it stops even if malformed JSON makes Gson throw.
        fragment.gameController.sendIdleMotion();

        Logger.info("HALL-GAME", "game result:" + results);
        Gson gson = new Gson();
        RemoteGameResult result = gson.fromJson(results, RemoteGameResult.class);
        // Null or empty JSON gives a null result, so no result is set, but the activity still
        // finishes.
        if (result != null) {
            // isPlayer decides the mapping: when true, the local and remote ids keep their sides;
            // when false, they are swapped.
            result.setDualControl("2001".equals(fragment.gameType));
            result.setLocalLoveId(result.isPlayer() ?
                    fragment.localLoveId : fragment.remoteLoveId);
            result.setRemoteLoveId(result.isPlayer() ?
                    fragment.remoteLoveId : fragment.localLoveId);

            ((Activity) fragment.context).setResult(1000,
                    GameIntents.createResultIntent(1, result));
        }
        ((Activity) fragment.context).finish();
    }
}
