/*
 * Plays a recorded game on a WebView page and the connected device together. onCreate reads the
 * intent extras and loads the model's playback URL. Each finished page load calls startPlayback,
 * which sends device info and duration to the page, starts the clock and spawns a single reader
 * thread. That thread feeds records to a FilePlayer, whose calls return through the
 * PlaybackController methods here: gestures go to touchHandler and notifications go to the page
 * through webBridge. onDestroy interrupts the reader rather than letting it finish the file.
 */
package com.britenix.ekou.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.core.UserSession;
import app.jsbridge.TouchEventDispatcher;
import app.jsbridge.WebGameEventSender;
import app.toy.ToyRegistry;
import app.util.HexUtil;
import app.util2.Logger;
import app.wave.PlaybackController;
import app.wave.playback.FilePlayer;
import app.wave.playback.FilePlayerFactory;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.hardware_lib.result.DeviceInfoResult;
import com.sevenblock.hardware_lib.result.DisConnectDeviceResult;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.common.response.GameTouchEventBean;
import com.britenix.ekou.common.response.TouchEvent;
import com.britenix.ekou.common.response.ToyModel;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.util.List;
import java.util.Locale;

/**
 * Replays a downloaded wave file (extra.wave_file.local_path): its type code picks the player,
 * each record drives the device and is shown on the playback page. The file is played once the
 * page has loaded; at its end the device goes idle and the screen closes.
 */
public class GamePlaybackActivity extends BaseActivity implements PlaybackController {
    private static final String TAG = GamePlaybackActivity.class.getSimpleName();

    private WebView webView;
    private WebGameEventSender webBridge;
    private TouchEventDispatcher touchHandler;
    private String filePath;
    /**
     * Total game length from extra.wave_duration, 0 when absent. It is only forwarded to the page.
     */
    private int duration;
    /**
     * Set on the UI thread just before the reader thread starts, so Thread.start makes the value
     * visible to that thread and to the player through getStartTime.
     */
    private long startTime;
    /**
     * Non-null from the first startPlayback until onDestroy. startPlayback checks it to start only
     * one reader.
     */
    private Thread playThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_playback);
        webView = findViewById(R.id.web_view);
        // Keeps the screen on while this window is shown, since a replay can outlast the screen
        // timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ImmersionBar.with(this)
                .fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
        filePath = getIntent().getStringExtra("extra.wave_file.local_path");
        duration = getIntent().getIntExtra("extra.wave_duration", 0);
        touchHandler = new TouchEventDispatcher();
        webBridge = new WebGameEventSender(webView);
        // touchHandler and webBridge are created before the page starts loading, because
        // onPageFinished leads to startPlayback, which uses both.
        setUpWebView();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void setUpWebView() {
        ToyModel model = ToyRegistry.currentModel();
        // Without a model there is no URL to load, and without a path there is nothing to read, so
        // the screen closes before loading. onDestroy still runs and uses the touchHandler created
        // above.
        if (model == null || filePath == null) {
            Logger.error(TAG, "no toy model or wave file");
            finish();
            return;
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // The page reaches JsBridge as window.android. Its only method is onGameExit.
        webView.addJavascriptInterface(new JsBridge(), "android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs on every page-finished callback, including reloads. startPlayback ignores
                // all but the first.
                startPlayback();
            }
        });
        String language = UserSession.getLanguageTag(activityContext);
        // The tag is appended after an ampersand. For example, playback URL p?id=7 and tag en give
        // p?id=7&language=en.
        webView.loadUrl(String.format(Locale.getDefault(), "%s&language=%s", model.getPlaybackUrl(), language));
    }

    /**
     * Runs once: reads the 8-byte type code, then each record (2-byte big-endian length, bytes)
     * and hands it to the player, which waits for the record's time.
     */
    private synchronized void startPlayback() {
        if (playThread != null) {
            return;
        }
        // The page receives device info and total duration before any replayed event.
        webBridge.sendDeviceInfo(UserSession.getDeviceInfo());
        webBridge.sendGameDuration(duration);
        startTime = System.currentTimeMillis();
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(filePath)))) {
                    byte[] header = new byte[8];
                    // A file shorter than 8 bytes throws EOFException here, which is handled below
                    // exactly like a normal end.
                    in.readFully(header);
                    // The header goes to FilePlayerFactory as hex text to choose the player for
                    // this file's format.
                    FilePlayer player = FilePlayerFactory.createByType(HexUtil.toHex(header));
                    // The player calls this activity's PlaybackController methods for the records
                    // it plays.
                    player.setOwner(GamePlaybackActivity.this);
                    // onDestroy's interrupt ends the loop here, before the next record is read.
                    while (!Thread.currentThread().isInterrupted()) {
                        // Each record starts with an unsigned big-endian 16-bit length, so it
                        // holds 0 to 65535 bytes. For example, bytes 00 2A announce a 42-byte
                        // record.
                        byte[] record = new byte[in.readUnsignedShort()];
                        // A truncated final record also ends in EOFException and counts as the end
                        // of the file.
                        in.readFully(record);
                        player.playBytes(record);
                    }
                } catch (EOFException e) {
                    Logger.debug(TAG, "playback finished");
                } catch (Exception e) {
                    Logger.error(TAG, "playback failed: " + e);
                }
                // Skipped after an interrupt, because onDestroy sends that interrupt and idles the
                // device itself.
                if (!Thread.currentThread().isInterrupted()) {
                    touchHandler.startIdle();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }
        }, "GamePlaybackActivity");
        playThread.start();
    }

    @Override
    public void onDeviceDisconnected(DisConnectDeviceResult result) {
        // A disconnect is reported to the page as null device info.
        webBridge.sendDeviceInfo(null);
    }

    @Override
    public void onDeviceInfoReceived(DeviceInfoResult result) {
        webBridge.sendDeviceInfo(result);
    }

    @Override
    public void onDestroy() {
        if (playThread != null) {
            // The reader is interrupted but not waited for. It stops at its next interrupt check.
            playThread.interrupt();
            playThread = null;
        }
        // The device is idled on every destroy, whether playback ended, failed, was interrupted or
        // never started.
        touchHandler.startIdle();
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * The playback page can only close the screen.
     */
    public class JsBridge {
        /**
         * WebView calls interface methods on a background thread, which is why finish is posted to
         * the UI thread.
         */
        @JavascriptInterface
        public void onGameExit(String str) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    // region PlaybackController

    @Override
    public long getStartTime() {
        return startTime;
    }

    /**
     * GestureSink calls from the player are passed unchanged to touchHandler, which drives the
     * device.
     */
    @Override
    public void startSuckGesture(int mode) {
        touchHandler.startSuckGesture(mode);
    }

    @Override
    public void startDeepThroat(boolean start) {
        touchHandler.startDeepThroat(start);
    }

    @Override
    public void startBurst(boolean start) {
        touchHandler.startBurst(start);
    }

    @Override
    public void stopSuckGesture() {
        touchHandler.stopSuckGesture();
    }

    @Override
    public void stopGesture() {
        touchHandler.stopGesture();
    }

    @Override
    public void startGesture(int mode) {
        touchHandler.startGesture(mode);
    }

    @Override
    public void onTouchStartEvents(List<TouchEvent> events) {
        touchHandler.onTouchStartEvents(events);
    }

    @Override
    public void onTouchMoveEvents(List<TouchEvent> events) {
        touchHandler.onTouchMoveEvents(events);
    }

    @Override
    public void onTouchEndEvents(List<TouchEvent> events) {
        touchHandler.onTouchEndEvents(events);
    }

    @Override
    public void onTouchCancelEvents(List<TouchEvent> events) {
        touchHandler.onTouchCancelEvents(events);
    }

    @Override
    public void onTouchLeaveEvents(List<TouchEvent> events) {
        touchHandler.onTouchLeaveEvents(events);
    }

    /**
     * The recorder stored the page's calls (see MessageBuilder), so each is sent back under
     * the page's own name: a replayed startGesture is the page's onPreGestureStart, and so on.
     */
    @Override
    public void notifyStartGesture(int value) {
        webBridge.sendPreGestureStart(value);
    }

    @Override
    public void notifyStopGesture() {
        webBridge.sendPreGestureStop();
    }

    @Override
    public void notifyStartSuckGesture(int value) {
        webBridge.sendPreSuckGestureStart(value);
    }

    @Override
    public void notifyStopSuckGesture() {
        webBridge.sendPreSuckGestureStop();
    }

    @Override
    public void notifyBurst(boolean on) {
        webBridge.sendBurst(on);
    }

    @Override
    public void notifyDeepThroat(boolean on) {
        webBridge.sendDeepThroat(on);
    }

    @Override
    public void notifyTouchStart(List<GameTouchEventBean> events) {
        // Touch notifications carry GameTouchEventBean lists, unlike the GestureSink touch
        // methods, which take TouchEvent lists. They are passed to the page unconverted.
        webBridge.sendTouchStart(events);
    }

    @Override
    public void notifyTouchMove(List<GameTouchEventBean> events) {
        webBridge.sendTouchMove(events);
    }

    @Override
    public void notifyTouchEnd(List<GameTouchEventBean> events) {
        webBridge.sendTouchEnd(events);
    }

    @Override
    public void notifyTouchCancel(List<GameTouchEventBean> events) {
        webBridge.sendTouchCancel(events);
    }

    @Override
    public void notifyTouchLeave(List<GameTouchEventBean> events) {
        webBridge.sendTouchLeave(events);
    }

    // endregion
}
