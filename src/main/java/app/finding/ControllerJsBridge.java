/*
 * Controller bridge: on exit it parses the page's JSON result, posts the result when one is parsed
 * and closes the host activity.
 */
package app.finding;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.britenix.ekou.common.response.RemoteGameResult;

public class ControllerJsBridge extends BaseGameFragment.JsBridge {

    private final ControllerFragment fragment;

    public ControllerJsBridge(ControllerFragment fragment) {
        // The qualified super call binds this bridge to the given fragment as its enclosing
        // instance.
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    @JavascriptInterface
    public void onGameExit(String extra) {
        // A null parse result skips posting, but the activity finishes either way.
        RemoteGameResult gameResult = new Gson().fromJson(extra, RemoteGameResult.class);
        if (gameResult != null) {
            postGameResult(gameResult);
        }
        ((Activity) fragment.context).finish();
    }
}
