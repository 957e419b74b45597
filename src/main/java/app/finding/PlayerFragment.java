/*
 * Player side of the game: besides hosting the player page, it turns socket commands into actions
 * on a TouchEventDispatcher that drives the toy. A strength thread, started together with the ping
 * thread, turns touch batches into strength values for the same dispatcher. Sticky EventBus device
 * events keep the page told which device is connected. Stopping the ping thread also stops the
 * strength thread, so channel removal and destruction end both.
 */
package app.finding;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.core.Hosts;
import app.core.UserSession;
import app.jsbridge.TouchEventDispatcher;
import app.jsbridge.WebGameEventSender;
import app.socket.proto.BurstEvent;
import app.socket.proto.DeepThroatEvent;
import app.socket.proto.TouchBatch;
import app.socket.proto.TouchPoint;
import app.toy.ToyRegistry;
import app.util2.Logger;
import app.core.main.strength.StrengthListener;
import app.core.main.strength.StrengthThreadFactory;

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

public class PlayerFragment extends BaseGameFragment {

    public TouchEventDispatcher toyController;
    /**
     * Created in startPingThread and null before openWS and after stopStrengthThread. While it is
     * null, touch messages are ignored.
     */
    public CalcStrengthThread strengthThread = null;
    public DeviceInfoResult deviceInfo;
    /**
     * Set by the bridge's onGameStart and stays 0 until then.
     */
    public long gameStartTime;

    @Override
    public void stopPingThread() {
        // Extends the base stop so that every caller, including onChannelRemove and onDestroy,
        // also ends the strength thread.
        super.stopPingThread();
        stopStrengthThread();
    }

    @Override
    public JsBridge createJsBridge() {
        return new PlayerJsBridge(this);
    }

    @Override
    public String buildGameUrl() {
        ToyModel model = ToyRegistry.modelForPrefix(modelId);
        if (model == null) return null;
        String language = UserSession.getLanguageTag(context);
        return String.format(Locale.getDefault(), "%s&channelId=%s&language=%s", model.getHyperGamePlayerUrl(), channelId, language);
    }

    @Override
    public String buildSocketUrl() {
        // Joins the same channel as the controller, but as type app.
        return String.format("%s?type=%s&channelId=%s", Hosts.get("uekou.ws.channel", "wss://api.example/channel"), "app", channelId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The dispatcher must exist before any socket message or bridge callback uses it.
        toyController = new TouchEventDispatcher();
        GameSession.init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_game_hyperlinks, null);
        webView = rootView.findViewById(R.id.webview_link);
        // Starting value for deviceInfo. The sticky EventBus events below replace it once the
        // fragment registers.
        deviceInfo = UserSession.getDeviceInfo();
        gameSender = new WebGameEventSender(webView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register in onViewCreated, so device events stop arriving once the view,
        // and the WebView behind gameSender, is gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Sticky, so the most recent DeviceInfoResult posted before registration is delivered as soon
     * as onViewCreated registers. It runs on the main thread and passes the info to the page.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDeviceInfoResult(DeviceInfoResult event) {
        deviceInfo = event;
        gameSender.sendDeviceInfo(deviceInfo);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDisConnectDeviceResult(DisConnectDeviceResult event) {
        // A disconnect clears deviceInfo and sends null to the page. A strength thread that
        // already exists keeps the info it was built with.
        deviceInfo = null;
        gameSender.sendDeviceInfo(deviceInfo);
    }

    @Override
    public void onSocketMessage(byte[] message, GameProtoMsg.Msg msg) {
        Logger.debug("DEMO-GAME", "收到ws消息:" + msg.getCmd() + " " + msg.getText());
        // The page receives every frame first, and the toy is driven afterwards according to the
        // command.
        gameSender.sendRawMessage(message);
        String action = msg.getText();
        switch (msg.getCmd()) {
            case GESTURE:
                // The text start begins the gesture with the message's value, and any other text
                // stops it.
                if ("start".equals(action)) {
                    toyController.startGesture(msg.getGesture().getValue());
                } else {
                    toyController.stopGesture();
                }
                break;
            case SUCK_GESTURE:
                if ("start".equals(action)) {
                    toyController.startSuckGesture(msg.getSuckGesture().getValue());
                } else {
                    toyController.stopSuckGesture();
                }
                break;

            case DEEP_THROAT:
                DeepThroatEvent deepThroatEvent = msg.getDeepThroat();
                // Deep throat and burst pass their state straight through, with no start or stop
                // text check.
                toyController.startDeepThroat(deepThroatEvent.getState());
                break;

            case BURST:
                BurstEvent burstEvent = msg.getBurst();
                toyController.startBurst(burstEvent.getState());
                break;
            case TOUCH:
                TouchBatch touchBatch = msg.getChangedTouches();
                // Touch batches are converted and then routed to the strength thread by the
                // message text, for example touchMove.
                List<TouchEvent> events = toTouchEvents(touchBatch);
                dispatchTouchAction(action, events);
                break;

            case USERINFO:
                // Only share or sync text makes the player resend user info; any other text
                // returns without further action.
                if (!"share".equals(msg.getText()) && !"sync".equals(msg.getText())) {
                    return;
                }
                sendUserInfo();
                break;
            case CHANNEL:
                if ("remove".equals(msg.getText())) {
                    // The cast requires the host to be a GameHyperLinksPlayerActivity.
                    GameHyperLinksPlayerActivity activity = (GameHyperLinksPlayerActivity) context;
                    activity.onChannelRemoved();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Every event in a batch gets the batch's single timestamp. A batch of three points yields
     * three events with the same t, each with its own x, y and identifier. The long identifier is
     * narrowed to int by a cast.
     */
    public final List<TouchEvent> toTouchEvents(TouchBatch touchBatch) {
        List<TouchEvent> events = new ArrayList<>();
        for (int i = 0; i < touchBatch.getPointsCount(); i++) {
            TouchPoint touch = touchBatch.getPoints(i);
            long id = touch.getIdentifier();
            float x = touch.getX();
            float y = touch.getY();

            TouchEvent event = new TouchEvent();
            event.setT(touchBatch.getTime());
            event.setX(x);
            event.setY(y);
            event.setIdentifier((int) id);
            events.add(event);
        }
        return events;
    }

    public final void dispatchTouchAction(String action, List<TouchEvent> events) {
        // Messages that arrive before the strength thread starts or after it stops are dropped.
        // Action names not listed fall through the switch and are ignored.
        if (strengthThread == null)
            return;
        switch (action) {
            case "touchStart":
                strengthThread.onTouchStart(events);
                break;
            case "touchCancel":
                strengthThread.onTouchCancel(events);
                break;
            case "touchEnd":
                strengthThread.onTouchEnd(events);
                break;
            case "touchMove":
                strengthThread.onTouchMove(events);
                break;
            case "touchLeave":
                strengthThread.onTouchLeave(events);
                break;
        }
    }

    @Override
    public void startPingThread() {
        super.startPingThread();
        // The thread is created from deviceInfo as it stands when openWS runs.
        this.strengthThread = StrengthThreadFactory.create(deviceInfo);
        this.strengthThread.setStrengthListener(new StrengthListener() {
            @Override
            public void onStrength(CalcStrengthThread.StrengthType type, int strength) {
                // The strength type is ignored, and only the value reaches the dispatcher.
                toyController.setStrength(strength);
            }

        });
        this.strengthThread.start();
    }

    public final void stopStrengthThread() {
        if (strengthThread != null) {
            // Interrupted and cleared, so dispatchTouchAction ignores touches from then on.
            // Repeated calls do nothing.
            strengthThread.interrupt();
            strengthThread = null;
        }
    }
}
