/*
 * Hosts a networked game page in a WebView and links it to a channel WebSocket. Subclasses supply
 * the page URL, the socket URL, a JsBridge and a handler for socket frames. loadGamePage
 * configures the WebView, exposes the bridge to the page and loads the page once. The page then
 * calls openWS, which opens the socket, starts the ping thread and pushes the cached location and
 * user info back to the page through gameSender. Incoming frames reach onSocketMessage through
 * messageListener. Lifecycle callbacks pause, resume and tear down the WebView, socket, ping
 * thread and location updates.
 */
package app.finding;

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

import app.action.AppHelper;
import app.core.DeviceFacade;
import app.jsbridge.GameEventSink;
import app.socket.MessageListener;
import app.socket.WebSocketManager;
import app.toy.ToyRegistry;
import app.util2.AppUtils;
import app.util2.Logger;
import app.worker.PingThread;

import com.google.protobuf.InvalidProtocolBufferException;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.tencent.imsdk.v2.V2TIMManager;
import com.britenix.ekou.activity.GameHyperLinksBaseActivity;
import com.britenix.ekou.common.response.GameLocation;
import com.britenix.ekou.common.response.GameUserInfo;
import com.britenix.ekou.common.response.RemoteGameResult;
import com.britenix.ekou.common.response.ToyModel;
import com.britenix.ekou.websocket.proto.GameProtoMsg;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;

import app.ble2.GameSession;
import app.util.HexUtil;
import base.ui.BaseFragment;

/**
 * Subclasses must assign webView and gameSender in onCreateView before loadGamePage, onPause,
 * onResume or onDestroy run, because those dereference webView without a null check.
 */
public abstract class BaseGameFragment extends BaseFragment {

    /**
     * Called once, by configureWebView, and the returned object is what the page reaches through
     * the bridge name.
     */
    abstract public JsBridge createJsBridge();

    /**
     * Subclasses may return null when modelId matches no toy model.
     */
    abstract public String buildGameUrl();

    abstract public String buildSocketUrl();

    /**
     * Each frame arrives both as raw bytes and as the parsed Msg, so subclasses can forward the
     * exact bytes to the page while switching on the command.
     */
    abstract public void onSocketMessage(byte[] message, GameProtoMsg.Msg msg);

    public String channelId;
    public String modelId;
    /**
     * Set by requestLocation from a last known fix, or by locationListener on the first live
     * update. It stays null until one arrives, and openWS hands it to the page.
     */
    public GameLocation gameLocation;
    public Context context;
    public WebSocketManager socketClient;
    public String avatar;
    public String username;
    public String partnerAvatar;
    public String partnerUsername;
    /**
     * In the code shown, only the player bridge's onGameOver sets this to true.
     */
    public boolean gameOver;
    public WebView webView;
    public GameEventSink gameSender;
    /**
     * Guards loadGamePage so the WebView is configured and loaded at most once.
     */
    public boolean pageLoaded;
    /**
     * Non-null from startPingThread until stopPingThread clears it.
     */
    public PingThread pingThread = null;

    public abstract class JsBridge {
        @JavascriptInterface
        public void openWS(String r) {
            Logger.info("DEMO-GAME", "openWS");
            // Order matters here. The socket must exist before the ping thread sends through
            // socketClient, and location and user info go to the page only after the connection is
            // started. The argument is ignored.
            String url = buildSocketUrl();
            socketClient = connectSocket(url);
            startPingThread();
            gameSender.sendLocalLocation(gameLocation);
            sendUserInfo();
        }

        @JavascriptInterface
        public void sendWSMessage(String hexMessage) {
            try {
                // Parsing serves only the log line. A malformed message is printed and still sent,
                // because the bytes sent are decoded again from the same hex text.
                GameProtoMsg.Msg msg = GameProtoMsg.Msg.parseFrom(HexUtil.fromHex(hexMessage));
                Logger.info("DEMO-GAME", "msg.cmd:" + msg.getCmd() + " action:" + msg.getText());
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            // Nothing is sent when AppUtils.isEmpty reports the text empty.
            if (!AppUtils.isEmpty(hexMessage)) {
                socketClient.send(HexUtil.fromHex(hexMessage));
            }
        }

        @JavascriptInterface
        public void onGameStart() {
            setupImmersionBar();
        }

        @JavascriptInterface
        public void closeWS(String r) {
            // Depends on openWS having run, since socketClient is only assigned there.
            socketClient.disconnect();
        }

        /**
         * Touch and battery callbacks from the page are accepted but ignored at this level.
         */
        @JavascriptInterface
        public void onTouchStart(String event) {
        }

        @JavascriptInterface
        public void onTouchMove(String event) {
        }

        @JavascriptInterface
        public void onTouchEnd(String event) {
        }

        @JavascriptInterface
        public void onTouchCancel(String event) {
        }

        @JavascriptInterface
        public void onTouchLeave(String event) {
        }

        @JavascriptInterface
        public void onDeviceBattery(String event) {
        }

        @JavascriptInterface
        public void onChannelRemove(String event) {
            // Ends the keep-alive pings. PlayerFragment's override also stops its strength thread.
            stopPingThread();
        }

        @JavascriptInterface
        public abstract void onGameExit(String extra);

        /**
         * No-op by default; the player bridge overrides it.
         */
        @JavascriptInterface
        public void onGameOver(String extra) {
        }

        /**
         * Hands the page's exit data on to MainActivity, whose own check decides what is uploaded.
         */
        public final void postGameResult(RemoteGameResult result) {
            // The cast requires the host activity to be a GameHyperLinksBaseActivity, and any
            // other host throws ClassCastException.
            GameHyperLinksBaseActivity activity = (GameHyperLinksBaseActivity) context;
            String localLoveId = V2TIMManager.getInstance().getLoginUser();
            // the peer: the invited user on the player side, the inviter on the controller side
            String remoteLoveId = activity.controllerId != null ? activity.controllerId : activity.inviterLoveId;
            // Dual control is flagged only when an invite exists and its game type equals the
            // literal compared here.
            result.setDualControl(activity.inviteBean != null && "2001".equals(activity.inviteBean.getGameType()));
            // When the page marks the result as the player's, the logged-in user fills the local
            // id and the peer fills the remote id. Otherwise the two are swapped.
            result.setLocalLoveId(result.isPlayer() ? localLoveId : remoteLoveId);
            result.setRemoteLoveId(result.isPlayer() ? remoteLoveId : localLoveId);
            // Posted on the default EventBus to whichever subscriber handles RemoteGameResult.
            EventBus.getDefault().post(result);
        }

    }

    /**
     * Passed with ThreadMode.MAIN because it is triggered from a bridge call. The isAdded check
     * skips the work if the fragment is detached by the time it runs. Unlike initImmersionBar, it
     * also fits system windows using the toy model's main UI color.
     */
    public final void setupImmersionBar() {
        DeviceFacade.getInstance().runOn(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                if (!isAdded())
                    return;
                ToyModel model = ToyRegistry.modelForPrefix(modelId);
                ImmersionBar.with(BaseGameFragment.this)
                        .fullScreen(true)
                        .hideBar(BarHide.FLAG_HIDE_BAR)
                        .fitsSystemWindows(true, model.getGameUIMainColor())
                        .init();
            }
        });
    }

    /**
     * Stores the new client in socketClient as well as returning it, and wires it to
     * messageListener so frames reach onSocketMessage.
     */
    public final WebSocketManager connectSocket(String url) {
        socketClient = new WebSocketManager(context, messageListener);
        socketClient.connect(url);
        return socketClient;
    }

    /**
     * Created with the fragment, so it already exists whenever connectSocket runs.
     */
    public final MessageListener messageListener = new MessageListener() {
        @Override
        public void onMessage(byte[] message, GameProtoMsg.Msg msg) {
            onSocketMessage(message,msg);
        }
    };

    @Override
    public void initImmersionBar() {
        // Default full-screen setup with no system-window color; setupImmersionBar adds the
        // model's color later.
        ImmersionBar.with(this).fullScreen(true).hideBar(BarHide.FLAG_HIDE_BAR).init();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        GameSession.init();
        // Looks up a cached location right away, so gameLocation may already be set when the page
        // calls openWS.
        requestLocation(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // In the fragment lifecycle this runs after onDestroyView, so the socket is already
        // disconnected when the WebView is destroyed and the pings stop.
        webView.destroy();
        stopPingThread();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a page that never called openWS.
        if (socketClient != null) {
            socketClient.disconnect();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Forwarding pause and resume lets the WebView suspend and restart its own processing
        // along with the fragment.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    /**
     * Works as a one-shot listener: the first fix replaces gameLocation, and then the listener
     * unregisters itself.
     */
    public final LocationListener locationListener = new LocationListener() {
        @SuppressLint("MissingPermission")
        @Override
        public void onLocationChanged(Location location) {
            gameLocation = new GameLocation();
            gameLocation.setLatitude(location.getLatitude());
            gameLocation.setLongitude(location.getLongitude());
            // removeUpdates drops every registration of this listener, so updates from all other
            // providers stop as well.
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeUpdates(locationListener);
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

    @SuppressLint("MissingPermission")
    @Override
    public void onStart() {
        super.onStart();

        // Without location permission no updates are requested, and gameLocation keeps whatever
        // requestLocation found.
        if (!AppHelper.hasLocationPermission(context)) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            // Each enabled provider may report at most every 60000 ms and after at least 1 m of
            // movement. The listener removes itself after the first report.
            locationManager.requestLocationUpdates(provider, 60000, 1, locationListener);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onStop() {
        super.onStop();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Removes the registrations made in onStart and requestLocation.
        locationManager.removeUpdates(locationListener);
    }

    @SuppressLint("MissingPermission")
    public void requestLocation(Context context) {

        // Returns with gameLocation unchanged when permission is missing.
        if (!AppHelper.hasLocationPermission(context)) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        List<String> providers = locationManager.getProviders(true);

        Location bestLocation = null;

        // Scans the last known fix of each enabled provider and skips providers that have none.
        for (String provider : providers) {
            Location lastLocation = locationManager.getLastKnownLocation(provider);

            if (lastLocation == null) {
                continue;
            }

            if (bestLocation == null) {
                bestLocation = lastLocation;
                continue;
            }

            if (!(bestLocation.getAccuracy() < lastLocation.getAccuracy())) {
                continue;
            }

            bestLocation = lastLocation;
        }

        // When no provider has a cached fix, live updates are requested instead, and
        // locationListener fills gameLocation later.
        if (bestLocation == null) {
            for (String provider : providers) {
                locationManager.requestLocationUpdates(provider, 60000, 1, locationListener);
            }
        } else {
            gameLocation = new GameLocation();
            gameLocation.setLatitude(bestLocation.getLatitude());
            gameLocation.setLongitude(bestLocation.getLongitude());
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void configureWebView() {
        // Must run before loadUrl, because it installs the bridge and the clients the page relies
        // on from its first script.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setDomStorageEnabled(true);

        // MIXED_CONTENT_NEVER_ALLOW exists from API 21, so older versions keep the WebView
        // default.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        String userAgentString = webView.getSettings().getUserAgentString();
        // Appends a tab and a fixed token to the stock user agent string.
        userAgentString = userAgentString.concat("\tExampleCo");
        webView.getSettings().setUserAgentString(userAgentString);

        // Exposed under the name android, so the page calls these methods as window.android.openWS
        // and so on.
        webView.addJavascriptInterface(createJsBridge(), "android");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Reveals the WebView whenever a page finishes loading.
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Every path through this dialog cancels the load, whether the user taps either
                // button or presses back. proceed is never called, so a page with a certificate
                // error is not shown.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.ssl_failed);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back is handled on key up only, and returning true stops the dialog from
                        // processing the key again.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                handler.cancel();
                                dialog.dismiss();
                                return true;
                            }
                        }
                        return false;
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the game page's own site loads here, where the native bridge is exposed.
                if (AppHelper.isSameSite(String.valueOf(buildGameUrl()), url)) {
                    view.loadUrl(url);
                }
                // Returning true in every case stops WebView from navigating on its own. Only the
                // same-site branch above loads anything, and all other links are dropped.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true claims the chooser request, and filePathCallback is never
                // invoked, so the page's file inputs get no selection.
                return true;
            }
        });
    }


    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * Partner details reach the page only when both values are non-empty; see sendUserInfo.
     */
    public void setPartnerInfo(String partnerAvatar, String partnerUsername) {
        this.partnerAvatar = partnerAvatar;
        this.partnerUsername = partnerUsername;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setUserInfo(String avatar, String username) {
        this.avatar = avatar;
        this.username = username;
    }


    /**
     * Sent from openWS, and again when a player receives a USERINFO share or sync message. Player
     * info is always sent, even with null fields. Controller info is sent only when the partner
     * avatar and name are both non-empty.
     */
    public final void sendUserInfo() {
        GameUserInfo playerInfo = new GameUserInfo();
        playerInfo.setAvatar(avatar);
        playerInfo.setUsername(username);
        gameSender.sendPlayerInfo(playerInfo);

        if (!AppUtils.isEmpty(partnerAvatar) && !AppUtils.isEmpty(partnerUsername)) {
            GameUserInfo controllerInfo = new GameUserInfo();
            controllerInfo.setAvatar(partnerAvatar);
            controllerInfo.setUsername(partnerUsername);
            gameSender.sendControllerInfo(controllerInfo);

        }
    }

    /**
     * Does nothing once pageLoaded is set, so configureWebView never adds the bridge or clients
     * twice. It is also skipped when the fragment is not attached.
     */
    public void loadGamePage() {
        if (!isAdded())
            return;
        if (!pageLoaded) {
            String url = buildGameUrl();
            configureWebView();
            webView.loadUrl(url);
            pageLoaded = true;
        }
    }

    public void startPingThread() {
        // Each tick sends, through socketClient, a bare PING Msg with only cmd set, so the socket
        // must already exist. Tick timing belongs to PingThread.
        pingThread = new PingThread(new PingThread.PingTask() {
            @Override
            public void onTick() {
                GameProtoMsg.Msg.Builder builder = GameProtoMsg.Msg.newBuilder();
                builder.setCmd(GameProtoMsg.CMD.PING);
                GameProtoMsg.Msg msg = builder.build();
                byte[] data = msg.toByteArray();
                socketClient.send(data);
                Logger.debug("SendPingThread", "发送PIN");
            }
        });
        pingThread.start();
    }

    /**
     * Interrupts the thread rather than joining it, so a tick already in progress may still
     * finish. A second call finds the field cleared and does nothing.
     */
    public void stopPingThread() {
        if (pingThread != null) {
            pingThread.interrupt();
            pingThread = null;
        }
    }
}
