/*
 * Implements GameEventListener by turning each event into a javascript: URL loaded into the held
 * WebView, queued through ExecutorDispatcher with ThreadMode.MAIN. Arguments go in as quoted
 * strings: numbers, 'true' or '' for flags, or Gson JSON. Player, controller and socket payloads
 * instead go through toJsStringLiteral. The canUseMethod flag, set by enableMessages and
 * disableMessages, is read when each queued task runs, so most events are dropped while it is
 * false. Player, controller, location, socket and audio-off events skip that check.
 */
package app.bridge;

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

/**
 * Native 向 WebView/H5 下发事件的类。
 */
public class WebViewBridge implements GameEventListener {

    public final WebView webView;
    /**
     * Starts true, so events are delivered from construction until disableMessages is called.
     */
    public boolean canUseMethod = true;

    public WebViewBridge(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void enableMessages() {
        canUseMethod = true;
    }

    @Override
    public void disableMessages() {
        canUseMethod = false;
    }

    /**
     * 下发游戏时长
     */
    @Override
    public void notifyGameDuration(final int duration) {
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                if (!canUseMethod) {
                    return;
                }
                // duration is sent inside quotes, so 90 becomes onGameDuration('90') and the page
                // receives a string.
                webView.loadUrl("javascript:onGameDuration('" + duration + "')");
            }
        });
    }

    /**
     * 下发设备电量，无设备信息时为 -1
     */
    @Override
    public void onDeviceInfo(DeviceInfoResult result) {
        // Example: a reading of 45 gives onDeviceBattery('45'), and a null result sends '-1' along
        // the same path.
        int battery = result == null ? -1 : result.getElectricityQuantity();
        notifyDeviceBattery(battery);
    }

    /**
     * 停止吸吮手势
     */
    @Override
    public void notifyPreSuckGestureStop() {
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                if (!canUseMethod) {
                    return;
                }
                // Stop events pass an empty quoted argument, so each page handler is still called
                // with one string.
                webView.loadUrl("javascript:onPreSuckGestureStop('')");
            }
        });
    }


    /**
     * 停止通用的手势
     */
    @Override
    public void notifyPreCommonGestureStop() {
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                if (!canUseMethod) {
                    return;
                }
                webView.loadUrl("javascript:onPreCommonGestureStop('')");
            }
        });
    }

    /**
     * 停止缩放手势
     */
    @Override
    public void notifyPreScaleGestureStop() {
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                if (!canUseMethod) {
                    return;
                }
                webView.loadUrl("javascript:onPreScaleGestureStop('')");
            }
        });
    }

    /**
     * 发送触摸结束事件
     */
    @Override
    public void notifyTouchEnd(final List<GameTouchEventBean> message) {
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                if (!canUseMethod) {
                    return;
                }
                // The list is serialised with a new Gson on every call and placed between single
                // quotes, so the page gets JSON text to parse, not an object.
                String json = new Gson().toJson(message);
                webView.loadUrl("javascript:onTouchEnd('" + json + "')");
            }
        });
    }


    /**
     * 下发设备电量
     */
    public void notifyDeviceBattery(final int battery) {
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                if (!canUseMethod) {
                    return;
                }
                // A null WebView here only drops the value, after the canUseMethod check.
                if (webView != null) {
                    webView.loadUrl("javascript:onDeviceBattery('" + battery + "')");
                }
            }
        });
    }

    /**
     * 停止手势
     */
    @Override
    public void notifyPreGestureStop() {
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                if (!canUseMethod) {
                    return;
                }
                webView.loadUrl("javascript:onPreGestureStop('')");
            }
        });
    }

    /**
     * Not part of GameEventListener, so callers need a WebViewBridge reference; the argument is
     * always the string 'true'.
     */
    public void notifyDurationValid() {
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                if (!canUseMethod) {
                    return;
                }
                webView.loadUrl("javascript:onDurationValid('true')");
            }
        });
    }

    /**
     * 深喉状态
     */
    @Override
    public void notifyDeepThroat(final boolean isDeepThroat) {
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                if (!canUseMethod) {
                    return;
                }
                // Flags are sent as 'true' or the empty string, so false arrives on the page as a
                // falsy ''; onBurst uses the same form.
                webView.loadUrl("javascript:onDeepThroat('" + (isDeepThroat ? "true" : "") + "')");
            }
        });
    }

    public void dispatchWsMessage(final String message) {
        // Checked on the calling thread, so nothing is queued for a null view or message; this
        // path never consults canUseMethod.
        if (webView == null || message == null) {
            return;
        }
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:onWSMessage(" + toJsStringLiteral(message) + ")");
            }
        });
    }

    private static String toJsStringLiteral(String value) {
        return new Gson().toJson(value).replace("%", "\\u0025");
    }

    @Override
    public void notifyBurst(final boolean burstOn) {
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                if (!canUseMethod) {
                    return;
                }
                webView.loadUrl("javascript:onBurst('" + (burstOn ? "true" : "") + "')");
            }
        });
    }

    /**
     * 通知页面关闭音频
     */
    @Override
    public void notifyDisableAudio() {
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                // No canUseMethod check, so this reaches the page even after disableMessages.
                webView.loadUrl("javascript:onDisableAudio()");
            }
        });
    }

    @Override
    public void notifyPlayerInfo(final GameUserInfo gameUserInfo) {
        // A null info is dropped before posting. The JSON goes through toJsStringLiteral, so the
        // page receives one string it must parse, and canUseMethod is not consulted.
        if (gameUserInfo == null) {
            return;
        }
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                String playerInfo = new Gson().toJson(gameUserInfo);
                webView.loadUrl("javascript:onPlayerInfo(" + toJsStringLiteral(playerInfo) + ")");
            }
        });
    }

    @Override
    public void notifyControllerInfo(final GameUserInfo gameUserInfo) {
        if (gameUserInfo == null) {
            return;
        }
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                String controllerInfo = new Gson().toJson(gameUserInfo);
                webView.loadUrl("javascript:onControllerInfo(" + toJsStringLiteral(controllerInfo) + ")");
            }
        });
    }

    @Override
    public void notifyLocalLocation(final GameLocation location) {
        if (location == null) {
            return;
        }
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                String locationJson = new Gson().toJson(location);
                // The location JSON sits between plain single quotes, like the touch events,
                // rather than going through toJsStringLiteral; there is no canUseMethod check here
                // either.
                webView.loadUrl("javascript:onLocalLocation('" + locationJson + "')");
            }
        });
    }

    @Override
    public void notifyPreGestureStart(final int level) {
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                if (!canUseMethod) {
                    return;
                }
                // level is quoted, so 3 gives onPreGestureStart('3'); the scale, suck and common
                // starts use the same form.
                webView.loadUrl("javascript:onPreGestureStart('" + level + "')");
            }
        });
    }

    @Override
    public void notifyTouchStart(final List<GameTouchEventBean> message) {
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                if (!canUseMethod) {
                    return;
                }
                String json = new Gson().toJson(message);
                webView.loadUrl("javascript:onTouchStart('" + json + "')");
            }
        });
    }

    @Override
    public void notifyTouchMove(final List<GameTouchEventBean> message) {
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                if (!canUseMethod) {
                    return;
                }
                String json = new Gson().toJson(message);
                webView.loadUrl("javascript:onTouchMove('" + json + "')");
            }
        });
    }

    @Override
    public void notifyTouchLeave(final List<GameTouchEventBean> message) {
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                if (!canUseMethod) {
                    return;
                }
                String json = new Gson().toJson(message);
                webView.loadUrl("javascript:onTouchLeave('" + json + "')");
            }
        });

    }

    @Override
    public void notifyTouchCancel(final List<GameTouchEventBean> message) {
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                if (!canUseMethod) {
                    return;
                }
                String json = new Gson().toJson(message);
                webView.loadUrl("javascript:onTouchCancel('" + json + "')");
            }
        });

    }

    @Override
    public void notifyPreScaleGestureStart(final int level) {
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                if (!canUseMethod) {
                    return;
                }
                webView.loadUrl("javascript:onPreScaleGestureStart('" + level + "')");
            }
        });
    }

    @Override
    public void notifyPreSuckGestureStart(final int level) {
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                if (!canUseMethod) {
                    return;
                }
                webView.loadUrl("javascript:onPreSuckGestureStart('" + level + "')");
            }
        });
    }


    @Override
    public void notifyWsMessage(byte[] message) {
        // HexUtil turns the bytes into text before dispatchWsMessage, so onWSMessage receives a
        // hex string under that method's null check.
        dispatchWsMessage(HexUtil.toHex(message));
    }

    @Override
    public void notifyPreCommonGestureStart(final int level) {
        ExecutorDispatcher.execute(ThreadMode.MAIN, new Runnable() {
            @Override
            public void run() {
                if (!canUseMethod) {
                    return;
                }
                webView.loadUrl("javascript:onPreCommonGestureStart('" + level + "')");
            }
        });
    }
}
