/*
 * Hosts a full-screen WebView game and relays the page's JavaScript callbacks to three
 * collaborators: a touch dispatcher, a wave file recorder and a background strength calculator.
 * onCreate sets up the WebView, loads the current toy model's page with a language parameter and
 * registers JsBridge under the name "android". onGameStart must come before the gesture, burst and
 * touch callbacks, because it creates the strength thread those callbacks call into. Touch JSON is
 * turned into TouchEvent lists timed from gameStartTime and handed to all three collaborators. On
 * exit, a wave file over its limit is handed to WaveUploadService; otherwise a dialog asks for
 * confirmation before closing.
 */
package com.britenix.ekou.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.core.UserSession;
import app.jsbridge.TouchEventDispatcher;
import app.jsbridge.WebGameEventSender;
import app.util2.AppUtils;
import app.util2.Logger;
import app.action.AppHelper;
import app.core.main.strength.StrengthListener;
import app.core.main.strength.StrengthThreadFactory;
import app.toy.ToyRegistry;
import app.wave.file.WaveFile;
import app.wave.file.WaveFileFactory;
import app.util.HexUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.hardware_lib.result.DeviceInfoResult;
import com.sevenblock.hardware_lib.result.DisConnectDeviceResult;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.common.response.GameTouchEventBean;
import com.britenix.ekou.common.response.TouchEvent;
import com.britenix.ekou.common.response.ToyModel;
import com.britenix.ekou.service.WaveUploadService;
import com.britenix.ekou.ui.CustomHintAllDialog;
import com.britenix.ekou.worker.CalcStrengthThread;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * GamePlaySelfActivity
 * Description: 自主游戏界面 webview + js 交互
 */
public class GamePlaySelfActivity extends BaseActivity {
    /**
     * Log TAG
     */
    private static final String TAG = GamePlaySelfActivity.class.getSimpleName();
    /**
     * 是否已通知波形时长达标
     */
    private volatile boolean durationValidSent = false;
    /**
     * 力度计算线程，后台计算实时力度
     */
    private CalcStrengthThread strengthThread = null;
    /**
     * 显示WebView视图控件
     */
    private WebView webView;
    /**
     * 波形文件记录
     */
    private WaveFile waveFile;
    /**
     * 提示功能框，结束按钮提示
     */
    private CustomHintAllDialog hintDialog;
    /**
     * 向 JS 发送数据
     */
    private WebGameEventSender webBridge;
    /**
     * 分发手势与触摸事件
     */
    private TouchEventDispatcher touchHandler;
    /**
     * Wall-clock milliseconds recorded in onGameStart; parseTouchEvents subtracts it to give each
     * TouchEvent its offset, so a touch arriving 2500 ms after the start gets t = 2500.
     */
    private long gameStartTime;
    //自主游戏标签，用于自主游戏上传选择游戏
    private int gameTag;

    /**
     * webView must be found before setUpWebView uses it. setUpWebView may call finish() and return
     * early when there is no toy model, but onCreate carries on and still creates waveFile,
     * touchHandler and webBridge.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_playback);
        webView = findViewById(R.id.web_view);
        //do not sleep
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //初始化WebView参数
        setUpWebView();
        // 获取读写权限
        requestStoragePermission();
        //沉浸栏
        ImmersionBar.with(this)
                .fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
        waveFile = WaveFileFactory.createFor(deviceInfo);
        touchHandler = new TouchEventDispatcher();
        // The sender wraps the same WebView, so sendDeviceInfo and sendDurationValid push data
        // into the page loaded by setUpWebView.
        webBridge = new WebGameEventSender(webView);
    }

    /**
     * onDeviceDisconnected
     *
     * @param result the result
     */
    @Override
    public void onDeviceDisconnected(DisConnectDeviceResult result) {
        // Uses the same bridge call as a connected device, but passes null in place of a result.
        webBridge.sendDeviceInfo(null);
    }

    /**
     * onDeviceInfoReceived
     *
     * @param result the result
     */
    @Override
    public void onDeviceInfoReceived(DeviceInfoResult result) {
        // Forwards each device info result reported by the base activity straight to the page.
        webBridge.sendDeviceInfo(result);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            //hide status bar and navigation bar
            View decorView = getWindow().getDecorView();
            // Re-applied every time focus returns, because the system bars can reappear after
            // another window takes focus; IMMERSIVE_STICKY lets a swipe show them briefly without
            // leaving full-screen mode.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    private void requestStoragePermission() {
        // Runtime permission requests exist only from Android M (API 23); on older versions the
        // manifest grant applies and nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // The request code must match the one checked in onRequestPermissionsResult, or the
            // result is not passed to the helper.
            requestPermissions(permissions, 12288);
        }
    }

    // Destroy WebView
    @Override
    public void onDestroy() {
        // The WebView is destroyed first, then releaseResources stops the strength thread, and
        // only after that does the base class tear down.
        if (webView != null) {
            webView.destroy();
        }
        releaseResources();
        super.onDestroy();
    }

    /**
     * Back presses are swallowed, so the game can only be left through onGameExit from the page.
     */
    @Override
    public void onBackPressed() {
        // 无需操作
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void setUpWebView() {
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // JavaScript must be on for the page to call the JsBridge methods registered below; DOM
        // storage is enabled for the page's own use.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持js打开新窗口
        webSettings.setDomStorageEnabled(true);
        // 增加了混合模式，允许https页面加载http的图片、媒体等被动内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Appends a tab and a fixed token to the default user agent, so every request from this
        // WebView carries that extra marker.
        webSettings.setUserAgentString(webSettings.getUserAgentString().concat("\tSevenblock"));
        // 获取当前Local语言
        String language = UserSession.getLanguageTag(this.activityContext);
        ToyModel model = ToyRegistry.currentModel();
        // Without a toy model there is no URL to load, so the activity finishes and returns before
        // the bridge is registered.
        if (model == null) {
            Logger.error(TAG, "无法获取ToyModel。");
            finish();
            return;
        }
        // The language is appended with '&', so the model URL is expected to already contain a
        // query; a URL ending in "?id=3" with language "en" becomes "...?id=3&language=en".
        String url = String.format(Locale.getDefault(), "%s&language=%s", model.getPlaySelfUrl(), language);
        webView.loadUrl(url);
        // Exposes the JsBridge methods marked @JavascriptInterface to the page as window.android;
        // the WebView calls them on its own background thread, not the UI thread.
        webView.addJavascriptInterface(new JsBridge(), "android");
        // A plain WebViewClient keeps page navigation inside this WebView instead of handing links
        // to an external browser.
        this.webView.setWebViewClient(new WebViewClient());
        this.webView.setWebChromeClient(new WebChromeClient() {
            // Returning true tells the WebView the chooser is handled, but filePathCallback is
            // never called, so the page receives no file.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // 拦截文件选择，不做处理
                return true;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this activity's own storage request is handled; the helper receives the raw
        // permission and result arrays.
        if (requestCode == 12288) {
            AppHelper.allPermissionsGranted(this, permissions, grantResults);
        }
    }

    private void releaseResources() {
        // The thread exists only after onGameStart, hence the null check; clearing the field makes
        // a second call do nothing.
        if (null != strengthThread) {
            strengthThread.stopCalc();
            strengthThread = null;
        }
    }

    /**
     * 处理js接收到的参数
     */
    public class JsBridge {

        /**
         * 游戏开始，开始录制
         */
        @JavascriptInterface
        public void onGameStart() {
            // The start time is set before anything else, so every touch parsed from now on is
            // measured from this moment.
            gameStartTime = System.currentTimeMillis();
            Logger.debug(TAG, "onGameStart = " + gameStartTime);
            // 启动力度计算线程
            startStrengthThread();
            // The wave file is opened under the device serial; any failure is printed and
            // swallowed, and the game keeps running.
            try {
                waveFile.open(GamePlaySelfActivity.this, AppHelper.getDeviceSn());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 游戏结束
         */
        @JavascriptInterface
        public void onGameOver(String str) {

        }

        /**
         * 返回游戏结果
         */
        @JavascriptInterface
        public void onGameExit(String str) {
            // An empty string leaves gameTag at its previous value (0 if never set); non-numeric
            // text makes parseInt throw, and requestExit is then never reached.
            if (!TextUtils.isEmpty(str)) {
                gameTag = Integer.parseInt(str);
            }
            requestExit();
            Logger.debug(TAG, "onGameExit = " + str);
        }

        /**
         * Web 传过来的震动强度变化，不做处理
         *
         * @param str str
         */
        @JavascriptInterface
        public void onShakingStrengthChanged(String str) {
        }

        /**
         * 手势开始
         *
         * @param str str
         */
        @JavascriptInterface
        public void onPreGestureStart(String str) {
            Logger.debug(TAG, "onPreGestureStart = " + str);

            // The parsed mode goes to the dispatcher, the wave file and the strength thread in
            // that order; strengthThread is only set in onGameStart, so this expects the game to
            // have started.
            if (!AppUtils.isEmpty(str)) {
                int mode = Integer.parseInt(str);
                // 启动发送触摸点
                touchHandler.startGesture(mode);
                // 手势生波模型
                waveFile.startGesture(mode);
                //力度计算后台线程，可发送
                strengthThread.onPreGestureStart(mode);
            }
        }

        /**
         * 手势停止
         */
        @JavascriptInterface
        public void onPreGestureStop() {
            Logger.debug(TAG, "onPreGestureStop");

            // 停止发送触摸点(清空)
            touchHandler.stopGesture();
            // Stops the collaborators in the same order onPreGestureStart started them.
            waveFile.stopGesture();
            strengthThread.onPreGestureStop();
        }

        /**
         * 吸吮手势开始
         */
        @JavascriptInterface
        public void onPreSuckGestureStart(String str) {
            Logger.debug(TAG, "onPreGestureStart = " + str);
            // Mirrors onPreGestureStart but calls the suck-specific start on each collaborator
            // with the same parsed mode.
            if (!AppUtils.isEmpty(str)) {
                int mode = Integer.parseInt(str);
                // 启动发送触摸点
                touchHandler.startSuckGesture(mode);
                // 手势生波模型
                waveFile.startSuckGesture(mode);
                //力度计算后台线程，可发送
                strengthThread.onPreSuckGestureStart(mode);
            }
        }

        @JavascriptInterface
        public void onPreSuckGestureStop() {
            Logger.debug(TAG, "onPreGestureStop");

            // 停止发送触摸点(清空)
            touchHandler.stopSuckGesture();
            waveFile.stopSuckGesture();
            strengthThread.onPreSuckGestureStop();
        }

        @JavascriptInterface
        public void onBurstActivated(String str) {
            // Boolean.parseBoolean is true only for "true" in any letter case; any other text,
            // including null, gives false and switches burst off.
            boolean burst = Boolean.parseBoolean(str);
            strengthThread.onBurstActivated(burst);
            waveFile.startBurst(burst);
            touchHandler.startBurst(burst);
        }

        @JavascriptInterface
        public void onDeepThroatActivated(String str) {
            // Parsed the same way as burst, so anything other than "true" turns the deep-throat
            // state off in all three collaborators.
            boolean deeper = Boolean.parseBoolean(str);
            strengthThread.onDeepThroatActivated(deeper);
            waveFile.startDeepThroat(deeper);
            touchHandler.startDeepThroat(deeper);
        }

        @JavascriptInterface
        public void onTouchStart(String str) {
            // For an empty string parseTouchEvents returns null, and that null is passed unchanged
            // to all three receivers.
            List<TouchEvent> events = parseTouchEvents(str);
            //力度计算后台线程，可发送
            strengthThread.onTouchStart(events);
            waveFile.onTouchStartEvents(events);
            touchHandler.onTouchStartEvents(events);
        }

        @JavascriptInterface
        public void onTouchMove(String str) {
            // Same pattern as onTouchStart for the move phase: parse once, then feed the strength
            // thread, wave file and dispatcher in that order.
            List<TouchEvent> events = parseTouchEvents(str);
            //力度计算后台线程，可发送
            strengthThread.onTouchMove(events);
            waveFile.onTouchMoveEvents(events);
            touchHandler.onTouchMoveEvents(events);
        }

        @JavascriptInterface
        public void onTouchEnd(String str) {
            // The end phase follows the same order, so all three collaborators see each touch
            // phase in the same sequence.
            List<TouchEvent> events = parseTouchEvents(str);
            //力度计算后台线程，可发送
            strengthThread.onTouchEnd(events);
            waveFile.onTouchEndEvents(events);
            touchHandler.onTouchEndEvents(events);
        }

        @JavascriptInterface
        public void onTouchCancel(String str) {
            // Cancel and leave (below) are passed through as separate phases rather than being
            // merged into touch end.
            List<TouchEvent> events = parseTouchEvents(str);
            //力度计算后台线程，可发送
            strengthThread.onTouchCancel(events);
            waveFile.onTouchCancelEvents(events);
            touchHandler.onTouchCancelEvents(events);
        }

        @JavascriptInterface
        public void onTouchLeave(String str) {
            List<TouchEvent> events = parseTouchEvents(str);
            //力度计算后台线程，可发送
            strengthThread.onTouchLeave(events);
            waveFile.onTouchLeaveEvents(events);
            touchHandler.onTouchLeaveEvents(events);
        }
    }

    private List<TouchEvent> parseTouchEvents(String str) {
        // Null and empty input both return null rather than an empty list.
        if (AppUtils.isEmpty(str)) {
            return null;
        }
        // The anonymous TypeToken keeps the generic element type, so Gson builds
        // GameTouchEventBean objects instead of plain maps.
        Type type = new TypeToken<List<GameTouchEventBean>>() {
        }.getType();
        Gson gson = new Gson();
        List<GameTouchEventBean> values = gson.fromJson(str, type);
        List<TouchEvent> list = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            GameTouchEventBean touchEventBean = values.get(i);
            TouchEvent touchEvent = new TouchEvent();
            // All events in one batch are stamped with the time of parsing, not a time from the
            // page; with gameStartTime 1,000,000 and now 1,004,200 the value is 4200.
            touchEvent.setT((int) (System.currentTimeMillis() - gameStartTime));
            // pageX and pageY arrive as boxed numbers and are narrowed to float; the identifier is
            // copied unchanged.
            touchEvent.setX(touchEventBean.getPageX().floatValue());
            touchEvent.setY(touchEventBean.getPageY().floatValue());
            touchEvent.setIdentifier(touchEventBean.getIdentifier());
            list.add(touchEvent);
        }
        return list;
    }

    /**
     * 游戏结束：时长足够则上传波形，否则弹出提示确认框
     */
    private void requestExit() {
        // Bridge calls arrive off the UI thread, so the dialog, the file close and finish() are
        // posted to the UI thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dispatcher is put into idle mode before either branch runs, whether or not
                // the activity then closes.
                touchHandler.startIdle();
                //波形时长足够则上传
                if (waveFile.isOverLimit()) {
                    // When the recorded duration is over the limit, the upload service starts
                    // first, the wave file is closed and the activity then finishes.
                    startWaveUpload();
                    waveFile.close();
                    finish();
                } else {
                    // Confirm closes the wave file and finishes without uploading; cancel leaves
                    // the game running, and the page can call onGameExit again.
                    hintDialog = new CustomHintAllDialog(activityContext, getString(R.string.waveform_less_than_1_minute), new CustomHintAllDialog.CustomHintAllListener() {
                        @Override
                        public void onConfirm() {
                            waveFile.close();
                            finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    hintDialog.show();
                }
            }
        });
    }

    private void startWaveUpload() {
        // The strength thread's recorded data is turned into bytes and then hex text before the
        // model check, so it is built even when nothing gets uploaded.
        String hexString = HexUtil.toHex(HexUtil.toByteArray(strengthThread.getRecordedData()));
        String modelCode = AppHelper.getModelCode();
        //无设备型号-不上传
        if (modelCode == null) {
            return;
        }
        Logger.debug(TAG, "HEX STRING = " + hexString);
        // Duration and path are read here, before requestExit closes the wave file.
        int seconds = waveFile.getSeconds();
        Intent intent = new Intent();
        // The service receives everything as Intent extras, so these key strings are what it must
        // look up.
        intent.putExtra("EXTRA_WAVE_HEX_STRING", hexString);
        intent.putExtra("EXTRA_WAVE_DURATION", seconds);
        intent.putExtra("EXTRA_WAVE_TAG", gameTag);
        intent.putExtra("EXTRA_WAVE_MODEL", modelCode);
        intent.putExtra("EXTRA_WAVE_FILE_NAME", waveFile.getPath());
        intent.setClass(activityContext, WaveUploadService.class);
        startService(intent);
    }

    /**
     * 启动力度计算线程并关联波形文件
     */
    private void startStrengthThread() {
        // 1 发送设备信息给js
        DeviceInfoResult deviceInfo = UserSession.getDeviceInfo();
        // The page gets the device info first, then the strength thread is built from that same
        // object.
        webBridge.sendDeviceInfo(deviceInfo);
        // 2 创建力度计算后台线程
        strengthThread = StrengthThreadFactory.create(deviceInfo);
        strengthThread.setStrengthListener(new StrengthListener() {
            // 发送力度计算
            @Override
            public void onStrength(CalcStrengthThread.StrengthType type, int strength) {
                // Only the strength value is forwarded to the dispatcher; the strength type is
                // ignored.
                touchHandler.setStrength(strength);
            }
        });
        // The thread is started before it is linked to the wave file below.
        strengthThread.start();
        // 3 关联波形文件
        waveFile.setCalcThread(strengthThread);
        // onFull can fire more than once; the volatile flag, never reset, makes sendDurationValid
        // reach the page only once per activity instance.
        waveFile.setListener(new WaveFile.Listener() {
            @Override
            public void onFull() {
                // 重复操作
                if (durationValidSent) {
                    return;
                }
                durationValidSent = true;
                webBridge.sendDurationValid();
            }
        });
    }
}
