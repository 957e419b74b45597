/*
 * Builds the Intents a game screen returns and turns one of them into a chat game message. Both
 * factories store the end status under the same key, and buildGameMessage reads it and the
 * duration back, with 0 for either if it is missing. It also sets a fixed business id and version.
 */
package app.game.message;

import android.content.Intent;

import com.britenix.ekou.common.response.RemoteGameResult;
import com.britenix.ekou.im.helper.UekouGameMessage;

/**
 * 游戏相关Intent
 *
 */
public class GameIntents {
    // endStatus为游戏状态
    public static Intent createEndStatusIntent(int endStatus) {
        Intent rspIntent = new Intent();
        rspIntent.putExtra("extra.game.end.status", endStatus);
        return rspIntent;
    }

    public static Intent createResultIntent(int endStatus, RemoteGameResult result) {
        Intent rspIntent = new Intent();
        rspIntent.putExtra("extra.game.end.status", endStatus);
        rspIntent.putExtra("extra.game.detail", result);
        // Integer division truncates, so a play time of 125400 is stored as 125.
        rspIntent.putExtra("extra.game.duration", result.getPlayTime() / 1000);
        return rspIntent;
    }

    public static UekouGameMessage buildGameMessage(String controllerId, String playerId, Intent data) {
        UekouGameMessage.UekouGameMessageBuilder builder = UekouGameMessage.builder();
        builder.controllerId(controllerId);
        builder.playerId(playerId);
        builder.businessID("UEKOU-GAME");
        builder.gameDurationSec(data.getIntExtra("extra.game.duration", 0));
        builder.endStatus(data.getIntExtra("extra.game.end.status", 0));
        builder.version(4);
        return builder.build();
    }
}
