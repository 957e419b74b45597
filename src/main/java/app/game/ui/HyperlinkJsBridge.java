/*
 * Turns page gesture and burst events straight into BLE toy motions and idles the toy when the
 * game ends. On exit it converts the page's JSON result into an event, filling in which loveId is
 * local and remote, and finishes the host activity.
 */
package app.game.ui;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.britenix.ekou.common.response.RemoteGameResult;

import app.util2.Logger;
import org.greenrobot.eventbus.EventBus;

public class HyperlinkJsBridge extends BaseGameFragment.GameJsBridge {
    public final HyperlinkGameFragment fragment;

    public HyperlinkJsBridge(HyperlinkGameFragment fragment) {
        // Qualified superclass constructor call that binds the inner GameJsBridge to this
        // fragment, so inherited methods read its fields.
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    @JavascriptInterface
    public void onPreCommonGestureStart(String msg) {
        try {
            // msg is a decimal speed; non-numeric text is caught and no motion is sent.
            int speed = Integer.parseInt(msg);
            fragment.bleController.sendBurstMotion(speed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @JavascriptInterface
    public void onPreCommonGestureStop() {
        fragment.bleController.sendSwipeMotion();
    }

    @Override
    @JavascriptInterface
    public void onBurstActivated(String msg) {
        try {
            boolean enable = Boolean.parseBoolean(msg);
            fragment.bleController.sendSuckMotion(enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @JavascriptInterface
    public void onGameOver(String msg) {
        // Super runs first so the flag and audio release happen once; the idle motion is still
        // sent on repeat calls.
        super.onGameOver(msg);
        fragment.bleController.sendIdleMotion();
    }

    @Override
    @JavascriptInterface
    public void onGameStart() {
        Logger.info("TOYAPP-GAME", "onGameStart");
        super.onGameStart();
        // Device info goes to the page after the bar update has been posted.
        fragment.gameSender.onDeviceInfo(fragment.deviceInfo);
    }

    @Override
    @JavascriptInterface
    public void onLoadError() {
        fragment.webView.post(fragment.webView::reload);
    }

    @Override
    @JavascriptInterface
    public void onGameExit(String msg) {
        fragment.bleController.sendIdleMotion();

        Logger.info("TOYAPP-GAME", "game result:" + msg);

        // Gson returns null for empty input, in which case no event is posted but the activity
        // still finishes.
        RemoteGameResult result = new Gson().fromJson(msg, RemoteGameResult.class);
        if (result != null) {
            result.setDualControl("2001".equals(fragment.gameType));
            // If the result comes from the controller side (isPlayer false), the ids are swapped,
            // so the result's local id always belongs to the player.
            result.setLocalLoveId(result.isPlayer() ? fragment.localLoveId : fragment.remoteLoveId);
            result.setRemoteLoveId(result.isPlayer() ? fragment.remoteLoveId : fragment.localLoveId);
            EventBus.getDefault().post(result);
        }

        ((Activity) fragment.context).finish();
    }
}
