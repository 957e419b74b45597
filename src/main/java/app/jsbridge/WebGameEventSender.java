/*
 * Pushes game events from the app into a WebView page by calling named JavaScript functions. Every
 * WebView call is made inside a runnable handed to ExecutorDispatcher with ThreadMode.MAIN, since
 * WebView has to be driven from its own UI thread. Object payloads such as touch batches, user
 * info and location go through evaluateJavascript as one JSON-encoded string argument; scalar
 * values go through loadUrl with a javascript: URL and a single-quoted text argument. A shared
 * active flag, set by activate and deactivate, suppresses most sends; it is read when each
 * runnable runs, so deactivating drops calls that are already queued.
 */
package app.jsbridge;

import android.webkit.WebView;

import app.util.HexUtil;
import app.util.thread.ExecutorDispatcher;

import com.google.gson.Gson;
import com.sevenblock.hardware_lib.result.DeviceInfoResult;
import com.britenix.ekou.common.response.GameLocation;
import com.britenix.ekou.common.response.GameTouchEventBean;
import com.britenix.ekou.common.response.GameUserInfo;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class WebGameEventSender implements GameEventSink {

    public final WebView webView;
    /**
     * Starts true, so events flow from construction until deactivate is called.
     */
    public boolean active = true;
    
    public WebGameEventSender(final WebView webView) {
        this.webView = webView;
    }

    @Override
    public void activate() {
        this.active = true;
    }

    @Override
    public void sendTouchCancel(final List<GameTouchEventBean> mergeAllCancelEvent) {
        // Like the other touch senders, the list is captured by reference and serialized on the
        // main thread, so changes made to it before the runnable runs are what get sent.
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                if (!active) {
                    return;
                }
                Gson gson = new Gson();
                String cancelEvent = gson.toJson(mergeAllCancelEvent);
                // The list is encoded twice: the first toJson gives JSON text, the second wraps
                // that text as a quoted and escaped JavaScript string literal, so the page
                // receives a string it must parse; for a one-item list it becomes
                // onTouchCancel("[{...}]").
                webView.evaluateJavascript("onTouchCancel(" + gson.toJson(cancelEvent) + ")", null);
            }
        });

    }

    @Override
    public void sendPlayerInfo(final GameUserInfo userInfo) {
        // A null user is dropped here before queueing; this sender and sendControllerInfo do not
        // check the active flag, so they still reach the page after deactivate.
        if (userInfo != null) {
            ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    String playerInfo = gson.toJson(userInfo);
                    webView.evaluateJavascript("onPlayerInfo(" + gson.toJson(playerInfo) + ")", null);
                }
            });
        }
    }

    @Override
    public void sendGameDuration(final int deviceDuration) {
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                if (!active) {
                    return;
                }
                // The number is sent as quoted text, so a duration of 30 becomes
                // onGameDuration('30').
                webView.loadUrl("javascript:onGameDuration('" + deviceDuration + "')");
            }
        });
    }

    @Override
    public void sendDeviceInfo(final DeviceInfoResult result) {
        // A missing result is reported to the page as battery -1 rather than skipped.
        int electricity = result == null ? -1 : result.getElectricityQuantity();
        sendDeviceBattery(electricity);
    }

    @Override
    public void sendPreSuckGestureStop() {
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                // Same flag as the bare active used elsewhere; the qualified form only names the
                // outer instance explicitly.
                if (!WebGameEventSender.this.active) {
                    return;
                }
                webView.loadUrl("javascript:onPreSuckGestureStop('')");
            }
        });
    }

    @Override
    public void sendTouchEnd(final List<GameTouchEventBean> mergeAllEndEvent) {
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                if (!active) {
                    return;
                }
                Gson gson = new Gson();
                String endEvent = gson.toJson(mergeAllEndEvent);
                webView.evaluateJavascript("onTouchEnd(" + gson.toJson(endEvent) + ")", null);
            }
        });
    }

    @Override
    public void sendRawMessage(final byte[] msg) {
        // The hex text is forwarded through sendMessage, so it reaches the page as onWSMessage
        // and, like it, ignores the active flag.
        String hex = HexUtil.toHex(msg);
        sendMessage(hex);
    }

    @Override
    public void sendTouchLeave(final List<GameTouchEventBean> mergeAllLeaveEvent) {
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                if (!active) {
                    return;
                }
                Gson gson = new Gson();
                String leaveEvent = gson.toJson(mergeAllLeaveEvent);
                webView.evaluateJavascript("onTouchLeave(" + gson.toJson(leaveEvent) + ")", null);
            }
        });
    }

    @Override
    public void sendControllerInfo(final GameUserInfo userInfo) {
        if (userInfo != null) {
            ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    String controllerInfo = gson.toJson(userInfo);
                    // Uses the same double JSON encoding as onPlayerInfo, only the target function
                    // differs.
                    webView.evaluateJavascript("onControllerInfo(" + gson.toJson(controllerInfo) + ")", null);
                }
            });
        }
    }

    @Override
    public void deactivate() {
        // Only future runs are affected: runnables already queued still read the flag when they
        // execute, and find it false.
        this.active = false;
    }

    public void sendDeviceBattery(final int electricity) {
        ExecutorDispatcher.execute(ThreadMode.MAIN,  new Runnable() {
            @Override
            public void run() {
                if (!active) {
                    return;
                }
                // webView is final but may have been constructed as null; this is the only
                // active-checked sender that guards against that.
                if (webView != null) {
                    webView.loadUrl("javascript:onDeviceBattery('" + electricity + "')");
                }
            }
        });
    }

    public void sendDurationValid() {
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                if (!active) {
                    return;
                }
                // Carries no data; the page only receives the fixed text 'true'.
                webView.loadUrl("javascript:onDurationValid('true')");
            }
        });
    }

    public void sendMessage(final String message) {
        // Both checks happen before queueing, and there is no active check, so messages keep
        // flowing after deactivate.
        if (webView != null && message != null) {
            ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:onWSMessage('" + message + "')");
                }
            });
        }
    }

    @Override
    public void sendLocalLocation(final GameLocation loc) {
        // Null locations are dropped; a non-null one is sent regardless of the active flag.
        if (loc != null) {
            ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    String location = gson.toJson(loc);
                    webView.evaluateJavascript("onLocalLocation(" + gson.toJson(location) + ")", null);
                }
            });
        }
    }

    @Override
    public void sendTouchStart(final List<GameTouchEventBean> mergeAllStartEvent) {
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                if (!active) {
                    return;
                }
                Gson gson = new Gson();
                String touchEvent = gson.toJson(mergeAllStartEvent);
                webView.evaluateJavascript("onTouchStart(" + gson.toJson(touchEvent) + ")", null);
            }
        });
    }

    @Override
    public void sendTouchMove(final List<GameTouchEventBean> mergeAllMoveEvent) {
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                if (!active) {
                    return;
                }
                Gson gson = new Gson();
                String moveEvent = gson.toJson(mergeAllMoveEvent);
                webView.evaluateJavascript("onTouchMove(" + gson.toJson(moveEvent) + ")", null);
            }
        });
    }

    @Override
    public void sendPreGestureStart(final int mode) {
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                if (!active) {
                    return;
                }
                webView.loadUrl("javascript:onPreGestureStart('" + mode + "')");
            }
        });
    }

    @Override
    public void sendPreSuckGestureStart(final int position) {
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                if (!active) {
                    return;
                }
                webView.loadUrl("javascript:onPreSuckGestureStart('" + position + "')");
            }
        });
    }

    @Override
    public void sendDeepThroat(final boolean checked) {
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                if (!active) {
                    return;
                }
                // true is sent as 'true' and false as an empty quoted argument, the same encoding
                // sendBurst uses.
                webView.loadUrl("javascript:onDeepThroat('" + (checked ? "true" : "") + "')");
            }
        });
    }

    @Override
    public void sendPreGestureStop() {
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                if (!active) {
                    return;
                }
                webView.loadUrl("javascript:onPreGestureStop('')");
            }
        });
    }

    @Override
    public void sendBurst(final boolean checked) {
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                if (!active) {
                    return;
                }
                webView.loadUrl("javascript:onBurst('" + (checked ? "true" : "") + "')");
            }
        });
    }
}
