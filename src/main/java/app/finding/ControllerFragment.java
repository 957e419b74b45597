/*
 * Controller side of the game: it loads the model's controller page, joins the channel socket as
 * type web, and forwards every socket frame unchanged to the page.
 */
package app.finding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.core.Hosts;
import app.core.UserSession;
import app.jsbridge.WebGameEventSender;
import app.toy.ToyRegistry;

import com.sevenblock.uekou.R;
import com.britenix.ekou.common.response.ToyModel;
import com.britenix.ekou.websocket.proto.GameProtoMsg;

import java.util.Locale;

public class ControllerFragment extends BaseGameFragment {

    @Override
    public JsBridge createJsBridge() {
        return new ControllerJsBridge(this);
    }

    @Override
    public String buildGameUrl() {
        // Returns null when modelId matches no toy model. Parameters are joined with &, so the
        // model's controller URL must already contain a query string.
        ToyModel model = ToyRegistry.modelForPrefix(modelId);
        if (model == null) return null;
        String language = UserSession.getLanguageTag(context);
        return String.format(Locale.getDefault(), "%s&channelId=%s&language=%s", model.getHyperGameControllerUrl(), channelId, language);
    }

    @Override
    public String buildSocketUrl() {
        // The type parameter is web here and app on the player side, and both join by the same
        // channelId.
        return String.format("%s?type=%s&channelId=%s", Hosts.get("uekou.ws.channel", "wss://api.example/channel"), "web", channelId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_game_hyperlinks, null);
        webView = rootView.findViewById(R.id.webview_link);
        gameSender = new WebGameEventSender(webView);
        return rootView;
    }

    @Override
    public void onSocketMessage(byte[] message, GameProtoMsg.Msg msg) {
        // Every frame goes to the page as raw bytes. The switch takes no extra action for any
        // command.
        gameSender.sendRawMessage(message);
        switch (msg.getCmd()) {
            case CHANNEL:
            case PING:
                break;
        }
    }

}
