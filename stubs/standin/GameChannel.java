/*
 * Stand-in for the game channel server: a websocket relay (org.java-websocket) on 127.0.0.1. A client
 * joins a channel by connecting to <base>?type=app|web&channelId=<id> (the URL PlayerFragment and
 * ControllerFragment build, and the play link the REST play-channel endpoint hands out); every text or
 * binary frame a client sends is forwarded unchanged to the other clients of the same channel. When a
 * client leaves, the clients still joined get the server's binary GameProtoMsg.Msg (cmd CHANNEL, text
 * "remove"). A channel lives while clients are joined to it. start() points the app at it through the system
 * property "uekou.ws.channel" (default: the literal in the app code).
 */
package standin;

import com.britenix.ekou.websocket.proto.GameProtoMsg;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GameChannel {

    public static final String BASE_KEY = "uekou.ws.channel";
    public static final String DEFAULT_BASE = "wss://api.example/channel";

    private static Relay server;

    /** Starts the relay once, sets "uekou.ws.channel" and returns the base URL ws://127.0.0.1:<port>/channel. */
    public static synchronized String start() {
        if (server == null) {
            Relay s = new Relay();
            s.start();
            try {
                if (!s.started.await(10, TimeUnit.SECONDS) || s.failure != null) {
                    throw new IllegalStateException("game channel did not start", s.failure);
                }
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            server = s;
            System.setProperty(BASE_KEY, "ws://127.0.0.1:" + s.getPort() + "/channel");
        }
        return baseUrl();
    }

    public static String baseUrl() {
        return System.getProperty(BASE_KEY, DEFAULT_BASE);
    }

    /** The play link for a channel (what the web game page joins with), e.g. for PlayUrlBean.playRemoteUrl. */
    public static String urlFor(String channelId) {
        return baseUrl() + "?type=web&channelId=" + channelId;
    }

    /** How many clients are joined to a channel now. */
    public static synchronized int clients(String channelId) {
        if (server == null) {
            return 0;
        }
        synchronized (server.channels) {
            Set<WebSocket> joined = server.channels.get(channelId);
            return joined == null ? 0 : joined.size();
        }
    }

    private static final class Relay extends WebSocketServer {

        private static final byte[] REMOVE = GameProtoMsg.Msg.newBuilder().setCmd(GameProtoMsg.CMD.CHANNEL)
                .setText("remove").build().toByteArray();
        private static final Pattern CHANNEL_ID = Pattern.compile("[?&]channelId=([^&#]*)");
        private final Map<String, Set<WebSocket>> channels = new HashMap<>();   // channelId -> joined clients
        private final CountDownLatch started = new CountDownLatch(1);
        private volatile Exception failure;

        Relay() {
            super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            setReuseAddr(true);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            Matcher m = CHANNEL_ID.matcher(handshake.getResourceDescriptor());
            String channelId = m.find() ? m.group(1) : "";
            if (channelId.isEmpty()) {
                conn.close(1008, "no channelId");
                return;
            }
            conn.setAttachment(channelId);
            synchronized (channels) {
                channels.computeIfAbsent(channelId, k -> new LinkedHashSet<>()).add(conn);
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            String channelId = conn.getAttachment();
            List<WebSocket> left = new ArrayList<>();
            synchronized (channels) {
                Set<WebSocket> joined = channelId == null ? null : channels.get(channelId);
                if (joined != null && joined.remove(conn)) {
                    left.addAll(joined);
                    if (joined.isEmpty()) {
                        channels.remove(channelId);
                    }
                }
            }
            broadcast(REMOVE, left);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            broadcast(message, others(conn));
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer message) {
            broadcast(message, others(conn));
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {   // the server itself failed (e.g. bind)
                failure = ex;
                started.countDown();
            }
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        private List<WebSocket> others(WebSocket conn) {
            List<WebSocket> others = new ArrayList<>();
            synchronized (channels) {
                Set<WebSocket> joined = channels.get((String) conn.getAttachment());
                if (joined != null) {
                    others.addAll(joined);
                }
            }
            others.remove(conn);
            return others;
        }
    }
}
