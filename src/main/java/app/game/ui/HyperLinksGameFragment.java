/*
 * Runs a web game in a WebView and links it to a BLE toy. buildGameUrl uses a bundled page when
 * gameType is "2001" and the toy model's player URL otherwise, then appends the channel and
 * language. buildWebSocketUrl adds the channel to a fixed socket endpoint. Each socket message is
 * first passed to the page through gameSender, then its command selects a motion on
 * gameController, a touch dispatch, a user-info send or the channel-removal handler. Sticky
 * EventBus device events keep deviceInfo current and are relayed to the page. startPing builds a
 * strength thread whose output becomes common motions; stopPingThread and game over stop it.
 */
package app.game.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.UserSession;
import app.bridge.NativeBleController;
import app.bridge.WebViewBridge;
import app.util2.Logger;
import app.core.main.strength.StrengthListener;
import app.core.main.strength.StrengthThreadFactory;
import app.toy.ToyModelRegistry;
import app.socket.proto.BurstEvent;
import app.socket.proto.DeepThroatEvent;
import app.socket.proto.TouchPoint;
import app.socket.proto.TouchBatch;

import com.sevenblock.hardware_lib.result.DeviceInfoResult;
import com.sevenblock.hardware_lib.result.DisConnectDeviceResult;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.GameHyperLinksPlayerActivity;
import com.britenix.ekou.common.response.TouchEvent;
import com.britenix.ekou.common.response.ToyModel;
import com.britenix.ekou.websocket.proto.GameProtoMsg;
import com.britenix.ekou.worker.CalcStrengthThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.ble2.GameSession;

public class HyperLinksGameFragment extends BaseGameFragment {

    /**
     * Latest known device. It starts from UserSession, is replaced by device events and is set to
     * null after a disconnect. startPing reads it to build the strength thread.
     */
    private DeviceInfoResult deviceInfo;
    public NativeBleController gameController;
    /**
     * Set only between startPing and stopPingThread or game over. Touch events that arrive while
     * it is null are dropped.
     */
    private CalcStrengthThread strengthThread = null;

    @Override
    public GameJsBridge createJsBridge() {
        return new HyperLinksJsBridge(this);
    }

    @Override
    public String buildGameUrl() {
        // Without a model for toyId, null is returned for both game types, since this check comes
        // before the gameType branch.
        ToyModel toyModel = ToyModelRegistry.getModelForCode(toyId);
        if (toyModel == null) {
            return null;
        }

        String lang = UserSession.getLanguageTag(context);
        if ("2001".equals(gameType)) {
            String remoteContentUrl = "file:///android_asset/www/web-mobile/index.html?viewid=16";
            // Both branches append with & rather than ?, so each base URL needs to carry a query
            // already. For example, channel abc and language en give a URL ending in
            // ...?viewid=16&channelId=abc&language=en.
            return String.format(Locale.getDefault(), "%s&channelId=%s&language=%s", remoteContentUrl, channelId, lang);
        } else {
            return String.format(Locale.getDefault(), "%s&channelId=%s&language=%s",
                toyModel.getHyperGamePlayerUrl(), channelId, lang);
        }
    }

    @Override
    public String buildWebSocketUrl() {
        // Unlike buildGameUrl, no language is sent here; the query is just type=app plus the
        // channel id.
        return String.format("%s?type=%s&channelId=%s", "wss://accelerate.api.hall-service.example/channel",
            "app", channelId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // onCreateView inflates with this context, and the CHANNEL handler casts it to
        // GameHyperLinksPlayerActivity, so the host must be that activity.
        this.context = context;
        // The controller is a shared singleton, and GameSession.init() runs on every attach.
        this.gameController = NativeBleController.getInstance();
        GameSession.init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = View.inflate(context, R.layout.fragment_game_hyperlinks, null);

        webView = rootView.findViewById(R.id.webview_link);
        // Seeds deviceInfo from the session. A sticky device or disconnect event replayed when the
        // fragment registers may then replace it.
        deviceInfo = UserSession.getDeviceInfo();
        // gameSender must exist before onViewCreated registers with EventBus, because sticky
        // events are delivered during register() and both handlers call it.
        gameSender = new WebViewBridge(webView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDeviceInfoResult(DeviceInfoResult msg) {
        this.deviceInfo = msg;
        // Both handlers are sticky, so registering replays the last posted event of each type. If
        // both types have been posted, whichever handler runs last decides deviceInfo.
        gameSender.onDeviceInfo(msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDisConnectDeviceResult(DisConnectDeviceResult ignore) {
        deviceInfo = null;
        gameSender.onDeviceInfo(null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registration comes after onCreateView has set gameSender. It is undone in
        // onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onProtoMessage(byte[] data, GameProtoMsg.Msg gameProtoMsg) {
        Logger.debug("HALL-GAME", "收到ws消息:" + gameProtoMsg.getCmd() + " " +
                gameProtoMsg.getText());

        //write msg to js
        gameSender.notifyWsMessage(data);

        // The text field also acts as the action. "start" or anything else picks one of two paired
        // motions, and for TOUCH it names the touch phase.
        String action = gameProtoMsg.getText();
        switch (gameProtoMsg.getCmd()) {
            case GESTURE:
                // Any text other than "start", including null, falls through to the second motion
                // of the pair.
                if ("start".equals(action)) {
                    gameController.sendFlapMotion(gameProtoMsg.getGesture().getValue());
                } else {
                    gameController.sendPressMotion();
                }
                break;

            case SUCK_GESTURE:
                if ("start".equals(action)) {
                    gameController.sendScaleMotion(gameProtoMsg.getSuckGesture().getValue());
                } else {
                    gameController.sendDefaultMotion();
                }
                break;

            case COMMON_GESTURE:
                if ("start".equals(action)) {
                    gameController.sendBurstMotion(gameProtoMsg.getCommonGesture().getSpeed());
                } else {
                    gameController.sendSwipeMotion();
                }
                break;

            case DEEP_THROAT:
                DeepThroatEvent deepThroat = gameProtoMsg.getDeepThroat();
                gameController.sendSecondaryMotion(deepThroat.getState());
                break;

            case BURST:
                BurstEvent burst = gameProtoMsg.getBurst();
                gameController.sendSuckMotion(burst.getState());
                break;

            case TOUCH:
                TouchBatch touch = gameProtoMsg.getChangedTouches();
                List<TouchEvent> events = HyperLinksGameFragment.this.toTouchEvents(touch);
                dispatchTouch(action, events);
                break;

            case USERINFO:
                // Only the texts "share" and "sync" trigger a user-info send; any other USERINFO
                // text is ignored.
                if ("share".equals(gameProtoMsg.getText()) || "sync".equals(gameProtoMsg.getText())) {
                    sendUserInfo();
                }
                break;

            case CHANNEL:
                if ("remove".equals(gameProtoMsg.getText())) {
                    // The cast relies on the host being GameHyperLinksPlayerActivity, as onAttach
                    // notes.
                    GameHyperLinksPlayerActivity activity = (GameHyperLinksPlayerActivity) context;
                    activity.onChannelRemoved();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds one TouchEvent per point. Every event gets the batch's single timestamp, and the long
     * identifier is narrowed to int, so a value outside int range wraps.
     */
    private List<TouchEvent> toTouchEvents(TouchBatch touch) {
        List<TouchEvent> events = new ArrayList<>();

        for (int i = 0; i < touch.getPointsCount(); i++) {
            TouchPoint point = touch.getPoints(i);
            long id = point.getIdentifier();
            float x = point.getX();
            float y = point.getY();

            TouchEvent evt = new TouchEvent();
            evt.setT(touch.getTime());
            evt.setX(x);
            evt.setY(y);
            evt.setIdentifier((int) id);

            events.add(evt);
        }

        return events;
    }

    /**
     * Maps the action string to the strength thread's matching touch phase. Unknown strings, and
     * calls made before startPing, do nothing.
     */
    private void dispatchTouch(String action, List<TouchEvent> events) {
        if (strengthThread == null) {
            return;
        }

        switch (action) {
            case "touchStart":
                strengthThread.onTouchStart(events);
                break;

            case "touchMove":
                strengthThread.onTouchMove(events);
                break;

            case "touchEnd":
                strengthThread.onTouchEnd(events);
                break;

            case "touchCancel":
                strengthThread.onTouchCancel(events);
                break;

            case "touchLeave":
                strengthThread.onTouchLeave(events);
                break;

            default:
                break;
        }

    }

    /**
     * Each call builds a new strength thread from the current deviceInfo. Every strength it
     * reports, e.g. 40, is sent straight on as sendCommonMotion(40).
     */
    @Override
    public void startPing() {
        super.startPing();
        strengthThread = StrengthThreadFactory.create(deviceInfo);
        strengthThread.setStrengthListener(new StrengthListener() {
            @Override
            public void onStrength(CalcStrengthThread.StrengthType type, int strength) {
                gameController.sendCommonMotion(strength);
            }
        });
        strengthThread.start();
    }

    @Override
    public void stopPingThread() {
        super.stopPingThread();
        // Clearing the field after the interrupt means any later touches are dropped until
        // startPing runs again.
        stopStrengthThread();
    }

    private void stopStrengthThread() {
        if (strengthThread != null) {
            strengthThread.interrupt();
            strengthThread = null;
        }
    }

    /**
     * Static accessors let the JS bridge read deviceInfo and stop the strength thread.
     */
    static DeviceInfoResult getDeviceInfo(HyperLinksGameFragment fragment) {
        return fragment.deviceInfo;
    }

    static void stopStrengthOnGameOver(HyperLinksGameFragment fragment) {
        fragment.stopStrengthThread();
    }
}
