package app.finding;

import android.app.Activity;
import android.webkit.JavascriptInterface;

public class ControllerJsBridge extends BaseGameFragment.JsBridge {

    private final ControllerFragment fragment;

    public ControllerJsBridge(ControllerFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    @JavascriptInterface
    public void onGameExit(String extra) {
        ((Activity) fragment.context).finish();
    }
}
