/*
 * Runs a browser-based game inside a WebView and relays its traffic over a WebSocket, with a
 * one-shot location fix and a ping loop alongside. Subclasses supply the page URL, the socket URL,
 * the script bridge and the handler for incoming protobuf frames. loadGamePage configures the
 * WebView, exposes the bridge to page script as "android" and loads the page once. The page then
 * calls openWS, which connects the socket, starts pinging and pushes location and player info back
 * through gameSender, while incoming frames flow from protoListener into onProtoMessage. Lifecycle
 * callbacks pause the WebView, stop location updates, close the socket and stop the pings.
 */
package app.game.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import base.ui.BaseFragment;
import app.action.AppHelper;
import app.core.DeviceFacade;
import app.bridge.GameEventListener;
import app.socket.WebSocketManager;
import app.socket.MessageListener;
import app.worker.PingThread;
import app.util2.Logger;
import app.util2.AppUtils;
import app.toy.ToyModelRegistry;
import app.voice.call.AudioMuteManager;
import app.util.HexUtil;
import app.ble2.GameSession;

import com.google.protobuf.InvalidProtocolBufferException;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.britenix.ekou.common.response.GameLocation;
import com.britenix.ekou.common.response.GameUserInfo;
import com.britenix.ekou.common.response.ToyModel;
import com.britenix.ekou.websocket.proto.GameProtoMsg;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseGameFragment extends BaseFragment {
    /**
     * Set in onAttach and used for every system service lookup, dialog and mute-manager call, so
     * it is null until the fragment is attached.
     */
    public Context context;
    /**
     * Replaced with a new manager on every openWS; onDestroyView disconnects whichever instance is
     * current at that time.
     */
    public WebSocketManager webSocket;
    /**
     * Channel back into the page. HyperlinkGameFragment assigns it in onCreateView, and openWS and
     * sendUserInfo dereference it without a null check.
     */
    public GameEventListener gameSender;

    /**
     * Channel, toy, game type and user fields are read at call time by URL building and
     * sendUserInfo, so values set after the page has loaded are not reflected in it.
     */
    public String channelId;
    public String toyId;
    public String gameType;

    public String localAvatar;
    public String localUsername;
    public String localLoveId;

    public String remoteAvatar;
    public String remoteUsername;
    public String remoteLoveId;

    /**
     * Set only by onGameOver. After that, mute requests from the page are ignored and a second
     * onGameOver does not release audio again.
     */
    public boolean gameEnded;

    /**
     * Makes loadGamePage one-shot; nothing in this class clears it.
     */
    public boolean pageLoaded;
    public WebView webView;
    /**
     * Filled either from a cached fix in initLocation or later by locationListener. It stays null
     * without permission or a fix, and openWS passes it on unchanged.
     */
    public GameLocation gameLocation;
    public PingThread pingThread = null;

    /**
     * The same listener instance is handed to every new WebSocketManager, so each decoded frame,
     * raw bytes plus parsed message, reaches the subclass's onProtoMessage.
     */
    public final MessageListener protoListener = new MessageListener() {
        @Override
        public void onMessage(byte[] data, GameProtoMsg.Msg msg) {
            onProtoMessage(data, msg);
        }
    };

    public final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // A new GameLocation replaces the old one and the listener then unregisters itself.
            // Updates requested by onStart or initLocation therefore stop after the first
            // delivered fix, until onStart registers again.
            gameLocation = new GameLocation();
            gameLocation.setLatitude(location.getLatitude());
            gameLocation.setLongitude(location.getLongitude());
            LocationManager manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            manager.removeUpdates(locationListener);
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public void initImmersionBar() {
        // Only hides the bars here; applyImmersiveBar re-initializes them with a themed
        // system-window colour once the game starts.
        ImmersionBar.with(this)
                .fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
    }

    public void startPing() {
        pingThread = new PingThread(new PingThread.PingTask() {
            @Override
            public void onTick() {
                // Each tick builds a message carrying only the PING command; the tick interval is
                // decided by PingThread.
                GameProtoMsg.Msg.Builder builder = GameProtoMsg.Msg.newBuilder();
                builder.setCmd(GameProtoMsg.CMD.PING);
                GameProtoMsg.Msg msg = builder.build();
                // Reads the field on every tick, so after openWS swaps in a new socket the pings
                // go to the new one.
                webSocket.send(msg.toByteArray());
                Logger.debug("SendPingThread", "发送PIN");
            }
        });
        pingThread.start();
    }

    public void stopPingThread() {
        if (pingThread != null) {
            // Nulling after interrupt makes repeated calls, such as onChannelRemove followed by
            // onDestroy, do nothing the second time.
            pingThread.interrupt();
            pingThread = null;
        }
    }

    /**
     * Called by configureWebView; the returned object is what page script reaches as
     * window.android.
     */
    public abstract GameJsBridge createJsBridge();

    /**
     * Used both for the initial load and as the reference site in shouldOverrideUrlLoading.
     * HyperlinkGameFragment returns null when toyId has no registered model.
     */
    public abstract String buildGameUrl();

    public abstract String buildWebSocketUrl();

    public abstract void onProtoMessage(byte[] data, GameProtoMsg.Msg msg);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Session setup runs on every attach, ahead of the location lookup.
        GameSession.init();
        this.initLocation(context);
    }

    public final WebSocketManager connectSocket(String url) {
        // A fresh manager is created on each call rather than reused. The caller gets it back and
        // the webSocket field is also set here.
        webSocket = new WebSocketManager(context, protoListener);
        webSocket.connect(url);
        return webSocket;
    }

    public final void applyImmersiveBar() {
        final BaseGameFragment fragment = this;
        // onGameStart reaches this from a JavascriptInterface call, which the WebView runs off the
        // UI thread, so the bar update is posted to the main thread.
        DeviceFacade.getInstance().runOn(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached by the time the runnable runs, and
                // ImmersionBar.with(fragment) needs an attached fragment.
                if (!fragment.isAdded()) {
                    return;
                }

                ToyModel toy = ToyModelRegistry.getModelForCode(toyId);
                ImmersionBar.with(fragment)
                        .fullScreen(true)
                        .hideBar(BarHide.FLAG_HIDE_BAR)
                        .fitsSystemWindows(true, "2001".equals(gameType) ? R.color.color_dual_control_theme : toy.getGameUIMainColor())
                        .init();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The socket is already closed in onDestroyView; here the WebView is released and pinging
        // stops.
        if (webView != null) {
            webView.destroy();
        }
        this.stopPingThread();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webSocket != null) {
            webSocket.disconnect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards fragment pause and resume to the WebView; webView must have been assigned by
        // the subclass's onCreateView before these run.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onStart() {
        super.onStart();
        // Without location permission no updates are registered, which is why the lint warning is
        // suppressed.
        if (!AppHelper.hasLocationPermission(context)) {
            return;
        }
        LocationManager manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) returns only enabled providers. Each is registered with a 60000 ms
        // minimum interval and 1 m minimum distance, though the listener unregisters after its
        // first fix.
        List<String> locationProviders = manager.getProviders(true);
        for (String locationProvider : locationProviders) {
            manager.requestLocationUpdates(locationProvider, 60000, 1F, locationListener);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onStop() {
        super.onStop();
        LocationManager manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // Location updates stop whenever the fragment is no longer visible; onStart registers them
        // again.
        manager.removeUpdates(locationListener);
    }

    @SuppressLint("MissingPermission")
    public void initLocation(Context context) {
        if (!AppHelper.hasLocationPermission(context)) {
            return;
        }
        // Reads last-known fixes first so a location may be available immediately without waiting
        // for a provider.
        LocationManager manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        List<String> locationProviders = manager.getProviders(true);
        Location bestLocation = null;
        for (String locationProvider : locationProviders) {
            // Providers with no cached fix return null and are skipped.
            Location location = manager.getLastKnownLocation(locationProvider);
            if (location != null) {
                if (bestLocation == null || (bestLocation.getAccuracy() < location.getAccuracy())) {
                    bestLocation = location;
                }
            }
        }
        // With a cached fix, gameLocation is ready before openWS runs. With none, updates are
        // requested and gameLocation stays null until the listener fires.
        if (bestLocation != null) {
            gameLocation = new GameLocation();
            gameLocation.setLatitude(bestLocation.getLatitude());
            gameLocation.setLongitude(bestLocation.getLongitude());
        } else {
            // No cached fix available, so wait for a fresh one
            for (String locationProvider : locationProviders) {
                manager.requestLocationUpdates(locationProvider, 60000, 1F, locationListener);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void configureWebView() {
        // JavaScript must be on for the game and for the bridge methods; DOM storage is enabled,
        // and wide viewport with overview mode fits the page to the screen width.
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setSupportZoom(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from API 21, so older versions skip this setting.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        String ua = settings.getUserAgentString();
        String separator = "\t";
        String uaSuffix = "Examplesoft";
        settings.setUserAgentString(ua + separator + uaSuffix);
        // The bridge is added before any load, so it is already present for the first page.
        webView.addJavascriptInterface(createJsBridge(), "android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The view is switched to visible each time a page finishes loading, including
                // after a reload.
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Both buttons and the back key call handler.cancel(), so a page with a
                // certificate error never continues loading; the dialog only informs the user.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.ssl_failed);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        handler.cancel();
                    }
                });
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                        // Acting only on ACTION_UP keeps one back press from being handled twice
                        // (down and up); returning true consumes the key, and the dialog is
                        // dismissed explicitly because of that.
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP && i == KeyEvent.KEYCODE_BACK) {
                            handler.cancel();
                            dialogInterface.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
                builder.create().show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the game page's own site loads here, where the native bridge is exposed.
                if (AppHelper.isSameSite(String.valueOf(buildGameUrl()), url)) {
                    view.loadUrl(url);
                }
                // Always returning true means navigations to any other site are dropped instead of
                // being handed to another app.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                return true;
            }
        });
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setRemoteUserInfo(String avatar, String username, String loveId) {
        this.remoteAvatar = avatar;
        this.remoteUsername = username;
        this.remoteLoveId = loveId;
    }

    public void setToyId(String toyId) {
        this.toyId = toyId;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public void setLocalUserInfo(String avatar, String username, String loveId) {
        this.localAvatar = avatar;
        this.localUsername = username;
        this.localLoveId = loveId;
    }

    public final void sendUserInfo() {
        // Local info is always sent as the player; loveIds are never included.
        GameUserInfo info = new GameUserInfo();
        info.setAvatar(localAvatar);
        info.setUsername(localUsername);
        this.gameSender.notifyPlayerInfo(info);
        // Example: remoteAvatar "" sends notifyDisableAudio instead of controller info; only when
        // both avatar and username are non-empty is the remote side sent as controller.
        if (AppUtils.isEmpty(remoteAvatar) || AppUtils.isEmpty(remoteUsername)) {
            this.gameSender.notifyDisableAudio();
        } else {
            info = new GameUserInfo();
            info.setAvatar(remoteAvatar);
            info.setUsername(remoteUsername);
            this.gameSender.notifyControllerInfo(info);
        }
    }

    public void loadGamePage() {
        // The WebView and context belong to an attached fragment, and pageLoaded keeps the page
        // from being configured and loaded twice.
        if (!this.isAdded()) {
            return;
        }

        if (pageLoaded) {
            return;
        }

        String gameUrl = this.buildGameUrl();
        // Configuring first puts the bridge and clients in place before the first request.
        this.configureWebView();
        webView.loadUrl(gameUrl);
        pageLoaded = true;
    }

    /**
     * An inner class, so each bridge is bound to one fragment instance and reads its fields
     * directly; HyperlinkJsBridge calls fragment.super() for that reason. Methods run on the
     * WebView's script thread, and most are empty hooks for subclasses.
     */
    public abstract class GameJsBridge {

        @JavascriptInterface
        public void openWS(String msg) {
            Logger.info("TOYAPP-GAME", "openWS");
            String wsUrl = buildWebSocketUrl();
            // The socket must exist before the ping thread starts, because each tick sends on
            // webSocket. Location and user info are pushed to the page after that.
            webSocket = connectSocket(wsUrl);
            startPing();
            gameSender.notifyLocalLocation(gameLocation);
            sendUserInfo();
        }

        @JavascriptInterface
        public void closeWS(String msg) {
            webSocket.disconnect();
        }

        @JavascriptInterface
        public void sendWSMessage(String msg) {
            try {
                // msg is a hex-encoded protobuf frame. It is parsed only to log its command and
                // text; a parse failure is printed and the same bytes are still sent.
                GameProtoMsg.Msg message = GameProtoMsg.Msg.parseFrom(HexUtil.fromHex(msg));
                Logger.info("TOYAPP-GAME", "msg.cmd:" + message.getCmd() + " action:" + message.getText());
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }

            // An empty string sends nothing.
            if (!AppUtils.isEmpty(msg)) {
                webSocket.send(HexUtil.fromHex(msg));
            }
        }

        @JavascriptInterface
        public void onLoadError() {
            // Reload is posted because WebView methods must be called on its own thread, not the
            // bridge thread.
            webView.post(webView::reload);
        }

        @JavascriptInterface
        public void onImmerseStart(String msg) {

        }

        @JavascriptInterface
        public void onImmerseStop(String msg) {

        }

        @JavascriptInterface
        public void onPreCommonGestureStart(String msg) {

        }

        @JavascriptInterface
        public void onPreCommonGestureStop() {
        }

        @JavascriptInterface
        public void onBurstActivated(String msg) {
        }

        @JavascriptInterface
        public void onMuteLocal(String msg) {
            // Ignored after game over because onGameOver has released the mute manager.
            if (gameEnded) {
                return;
            }
            // Boolean.parseBoolean treats only "true", in any case, as true; any other text,
            // including null, unmutes.
            boolean muted = Boolean.parseBoolean(msg);
            AudioMuteManager.getInstance(context).setLocalMuted(muted);
        }

        @JavascriptInterface
        public void onMuteRemote(String msg) {
            if (gameEnded) {
                return;
            }
            boolean muted = Boolean.parseBoolean(msg);
            AudioMuteManager.getInstance(context).setRemoteMuted(muted);
        }

        @JavascriptInterface
        public void onTouchCancel(String msg) {

        }

        @JavascriptInterface
        public void onTouchLeave(String msg) {

        }

        @JavascriptInterface
        public void onTouchStart(String msg) {

        }

        @JavascriptInterface
        public void onTouchMove(String msg) {

        }

        @JavascriptInterface
        public void onTouchEnd(String msg) {

        }

        @JavascriptInterface
        public void onDeviceBattery(String msg) {

        }

        @JavascriptInterface
        public void onChannelRemove(String channelId) {
            // Only pinging stops here; the socket stays open until closeWS or view destruction.
            stopPingThread();
        }

        @Deprecated
        @JavascriptInterface
        public void onShakingStrengthChanged(String msg) {

        }

        @JavascriptInterface
        public void onPreGestureStart(String msg) {

        }

        @JavascriptInterface
        public void onPreGestureStop() {

        }

        @JavascriptInterface
        public void onPreScaleGestureStart(String msg) {

        }

        @JavascriptInterface
        public void onPreScaleGestureStop() {

        }

        @JavascriptInterface
        public void onPreSuckGestureStart(String msg) {

        }

        @JavascriptInterface
        public void onPreSuckGestureStop() {

        }

        @JavascriptInterface
        public abstract void onGameExit(String msg);

        @JavascriptInterface
        public void onGameOver(String msg) {
            // Makes game over take effect once: the first call sets the flag and releases audio,
            // and later calls return at once.
            if (gameEnded) {
                return;
            }

            gameEnded = true;

            AudioMuteManager manager = AudioMuteManager.getInstance(context);
            manager.release();
        }

        @JavascriptInterface
        public void onGameStart() {
            // Re-applies the bars with the game's colour now that play has started.
            applyImmersiveBar();
        }

        @JavascriptInterface
        public void onDeepThroatActivated(String msg) {

        }
    }
}
