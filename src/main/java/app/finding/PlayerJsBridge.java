/*
 * Player bridge: it ties game start, game over, exit and channel removal to the fragment's toy
 * dispatcher, strength thread and start time, and on exit it returns the page's result to the host
 * activity.
 */
package app.finding;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import app.game.message.GameIntents;

import com.google.gson.Gson;
import com.britenix.ekou.common.response.RemoteGameResult;

import app.util2.Logger;

public class PlayerJsBridge extends BaseGameFragment.JsBridge {

    final private PlayerFragment fragment;

    public PlayerJsBridge(PlayerFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    @JavascriptInterface
    public void onGameStart() {
        Logger.info("DEMO-GAME", "onGameStart");
        super.onGameStart();
        // After the base bar setup, it sends the current device info to the page and records the
        // start time.
        fragment.gameSender.sendDeviceInfo(fragment.deviceInfo);
        fragment.gameStartTime = System.currentTimeMillis();
    }

    @Override
    @JavascriptInterface
    public void onGameOver(String extra) {
        super.onGameOver(extra);
        // Game over stops only the strength thread. Pings keep running until the channel is
        // removed or the fragment is destroyed.
        fragment.stopStrengthThread();
        fragment.gameOver = true;
        fragment.toyController.startIdle();
    }

    @Override
    @JavascriptInterface
    public void onGameExit(String extra) {
        long gameEndTime = System.currentTimeMillis();

        // The toy goes idle before the JSON is parsed, so it stops even when the exit data is
        // malformed.
        fragment.toyController.startIdle();
        int gameUsedTime = 0;
        if (fragment.gameStartTime > 0)
            gameUsedTime = (int) ((gameEndTime - fragment.gameStartTime) / 1000);

        Logger.info("DEMO-GAME", "game result:" + extra);
        Gson gson = new Gson();
        RemoteGameResult gameResult = gson.fromJson(extra, RemoteGameResult.class);
        if (gameResult != null) {
            ((Activity) fragment.context).setResult(1000, GameIntents.createResultIntent(1, gameResult));
            postGameResult(gameResult);
        }
        ((Activity) fragment.context).finish();
    }

    @JavascriptInterface
    @Override
    public void onChannelRemove(String extra) {
        super.onChannelRemove(extra);
        // After the base call stops the pings and the strength thread, the toy is set idle.
        fragment.toyController.startIdle();
    }
}
