/*
 * Drives a toy from a web game: the page URL is the toy model's controller URL, or a bundled asset
 * page when gameType is "2001", and the socket URL carries the channel. Every incoming socket
 * frame goes to the page, and in "2001" games gesture and burst commands are also turned into BLE
 * motions.
 */
package app.game.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.bridge.NativeBleController;
import app.bridge.WebViewBridge;
import app.core.UserSession;
import app.socket.proto.BurstEvent;
import app.toy.ToyModelRegistry;

import com.sevenblock.hardware_lib.result.DeviceInfoResult;
import com.sevenblock.uekou.R;
import com.britenix.ekou.common.response.ToyModel;
import com.britenix.ekou.websocket.proto.GameProtoMsg;

import java.util.Locale;

public class HyperlinkGameFragment extends BaseGameFragment {
    public NativeBleController bleController;
    public DeviceInfoResult deviceInfo;

    @Override
    public GameJsBridge createJsBridge() {
        return new HyperlinkJsBridge(this);
    }

    @Override
    public String buildGameUrl() {
        // Returns null for an unknown toyId before gameType is checked, so even the asset page
        // needs a registered model.
        ToyModel toy = ToyModelRegistry.getModelForCode(toyId);
        if (toy == null) {
            return null;
        }

        String language = UserSession.getLanguageTag(context);
        if ("2001".equals(gameType)) {
            String gameUrl = "file:///android_asset/www/web-mobile/index.html?viewid=16";
            // Example: channelId "c1" and language "en" yield
            // ".../index.html?viewid=16&channelId=c1&language=en"; the "&" works because the base
            // already has a query.
            return String.format(Locale.getDefault(), "%s&channelId=%s&language=%s", gameUrl, channelId, language);
        } else {
            return String.format(Locale.getDefault(), "%s&channelId=%s&language=%s", toy.getHyperGameControllerUrl(), channelId, language);
        }
    }

    @Override
    public String buildWebSocketUrl() {
        return String.format("%s?type=%s&channelId=%s", "wss://accelerate.api.toyapp.example/channel", "web", channelId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.bleController = NativeBleController.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = View.inflate(context, R.layout.fragment_game_hyperlinks, null);
        webView = contentView.findViewById(R.id.webview_link);
        deviceInfo = UserSession.getDeviceInfo();
        // The sender wraps this WebView, so notifications reach the page loadGamePage later loads
        // into it.
        gameSender = new WebViewBridge(webView);
        return contentView;
    }

    @Override
    public void onProtoMessage(byte[] data, GameProtoMsg.Msg msg) {
        // The raw frame reaches the page whatever its command; BLE motions follow only for "2001".
        gameSender.notifyWsMessage(data);
        String action = msg.getText();
        switch (msg.getCmd()) {
            case COMMON_GESTURE: {
                if ("2001".equals(gameType)) {
                    // Text "start" sends a burst at the message's speed; any other text sends a
                    // swipe.
                    if ("start".equals(action)) {
                        int speed = msg.getCommonGesture().getSpeed();
                        bleController.sendBurstMotion(speed);
                    } else {
                        bleController.sendSwipeMotion();
                    }
                }
                break;
            }
            case BURST: {
                if ("2001".equals(gameType)) {
                    BurstEvent burstData = msg.getBurst();
                    // The burst state turns suction motion on (true) or off (false).
                    boolean enable = burstData.getState();
                    bleController.sendSuckMotion(enable);
                }
                break;
            }
        }
    }
}
