/*
 * Stand-in for Aliyun OSS (the object storage the app reaches through the real OSS Android SDK
 * 2.9.5): an in-memory object store on 127.0.0.1. With an IP endpoint the SDK needs
 * ClientConfiguration.setIpWithHeader (else it fails on a null Host header) and asks for
 * "http://127.0.0.1:<port>//<key>": the bucket is in no part of the URL, so objects are kept by key.
 * PUT stores the bytes, GET and HEAD return them with ETag and x-oss-hash-crc64ecma, DELETE removes
 * them, a missing key answers 404 NoSuchKey (OSS error XML). A PUT with an x-oss-callback header has
 * its callbackBody POSTed to the callbackUrl and the callback's answer returned, as OSS does.
 * Signatures are not checked. The JDK server reads a "//<key>" target as a host, so a front socket
 * takes each connection, writes the target as "/<key>", asks for the connection to close after
 * the answer and relays both ways.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps every object in static maps shared by all requests, so repeated start() calls reuse one
 * server, and the get, put and keys methods read and change the same store that serve answers over
 * HTTP.
 */
public final class ObjectStore {

    public static final String ENDPOINT_KEY = "uekou.oss.endpoint";

    private static final Map<String, byte[]> objects = new ConcurrentHashMap<>();     // key -> bytes
    private static final Map<String, String> contentTypes = new ConcurrentHashMap<>();
    private static final Map<String, Long> modified = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static String endpoint;

    /** Starts the store on a free loopback port (once), sets "uekou.oss.endpoint" and returns the endpoint. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = Backend.startServer(ObjectStore::serve, "standin-oss");
            endpoint = "http://127.0.0.1:" + front(server.getAddress().getPort());
        }
        System.setProperty(ENDPOINT_KEY, endpoint);
        return endpoint;
    }

    private static int front(int target) throws IOException {
        ServerSocket front = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                try {
                    Socket client = front.accept();
                    daemon(() -> relay(client, target));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return front.getLocalPort();
    }

    private static void relay(Socket client, int target) {
        try (Socket c = client; Socket s = new Socket(InetAddress.getLoopbackAddress(), target)) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            String text = "";
            for (int b; !text.endsWith("\r\n\r\n") && (b = in.read()) != -1; ) {
                head.write(b);
                text = head.toString("ISO-8859-1");
            }
            text = text.replaceFirst("^(\\S+) /+", "$1 /").replaceAll("(?im)^Connection:.*\r\n", "")
                    .replaceFirst("\r\n\r\n$", "\r\nConnection: close\r\n\r\n");
            OutputStream out = s.getOutputStream();
            out.write(text.getBytes(StandardCharsets.ISO_8859_1));
            daemon(() -> {
                try {
                    in.transferTo(out);
                } catch (IOException ignored) {
                    // the answer has been read and the sockets closed
                }
            });
            s.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException ignored) {
            // a client that went away
        }
    }

    private static void daemon(Runnable run) {
        Thread t = new Thread(run, "standin-oss-front");
        t.setDaemon(true);
        t.start();
    }

    /** The stored bytes of the object key (as the app names it, e.g. "waves/..."), or null. */
    public static byte[] get(String key) {
        byte[] b = objects.get(key);
        return b == null ? null : b.clone();
    }

    public static void put(String key, byte[] data) {
        objects.put(key, data.clone());
        modified.put(key, System.currentTimeMillis());
    }

    /** Every stored object key. */
    public static List<String> keys() {
        return new ArrayList<>(objects.keySet());
    }

    static void serve(HttpExchange ex) throws IOException {
        try {
            String key = key(ex);
            String method = ex.getRequestMethod();
            if (key.isEmpty() || key.endsWith("/")) {
                error(ex, 400, "InvalidObjectName", "The specified object name is not valid.", key);
                return;
            }
            if (method.equals("PUT")) {
                byte[] data = Backend.readAll(ex.getRequestBody());
                put(key, data);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                // Only Content-Type is kept from the PUT headers: x-oss-meta-* user metadata is
                // dropped here and never returned, unlike OSS, which stores it and sends it back
                // on GET and HEAD.
                contentTypes.put(key, type != null ? type : "application/octet-stream");
                headers(ex, key, data);
                String callback = ex.getRequestHeaders().getFirst("x-oss-callback");
                if (callback != null) {
                    callback(ex, key, data, callback);
                } else {
                    ex.sendResponseHeaders(200, -1);
                }
                return;
            }
            byte[] data = objects.get(key);
            if (method.equals("DELETE")) {
                objects.remove(key);
                ex.sendResponseHeaders(204, -1);
            } else if (data == null) {
                error(ex, 404, "NoSuchKey", "The specified key does not exist.", key);
            } else if (method.equals("GET") || method.equals("HEAD")) {
                headers(ex, key, data);
                ex.getResponseHeaders().set("Content-Type", contentTypes.getOrDefault(key, "application/octet-stream"));
                // The Range header and conditional headers such as If-None-Match are ignored, so
                // this always answers 200 with the whole object, unlike OSS, which answers a
                // ranged GET with 206 and the requested bytes only.
                send(ex, 200, method.equals("HEAD") ? new byte[0] : data);
            } else {
                error(ex, 405, "MethodNotAllowed", "The specified method is not allowed.", key);
            }
        } finally {
            ex.close();
        }
    }

    /** The object key: the path that the front socket passed on, without its leading "/". */
    static String key(HttpExchange ex) {
        return ex.getRequestURI().getPath().replaceFirst("^/+", "");
    }

    private static void headers(HttpExchange ex, String key, byte[] data) throws IOException {
        try {
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                md5.append(String.format("%02X", b & 0xff));
            }
            ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
        } catch (Exception e) {
            throw new IOException(e);
        }
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        ex.getResponseHeaders().set("Last-Modified", http.format(new Date(modified.getOrDefault(key, 0L))));
        ex.getResponseHeaders().set("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(data)));
        ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT));
    }

    /** POSTs the callback body (with ${bucket}, ${object}, ${size}, ${etag}, ${mimeType} filled in) and returns its answer. */
    private static void callback(HttpExchange ex, String key, byte[] data, String header) throws IOException {
        JsonObject param = JsonParser.parseString(new String(Base64.getDecoder().decode(header.trim()), StandardCharsets.UTF_8)).getAsJsonObject();
        String body = param.has("callbackBody") ? param.get("callbackBody").getAsString() : "";
        String etag = ex.getResponseHeaders().getFirst("ETag");
        body = body.replace("${object}", key).replace("${size}", String.valueOf(data.length))
                .replace("${etag}", etag.replace("\"", "")).replace("${mimeType}", contentTypes.get(key));
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(param.get("callbackUrl").getAsString()).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", param.has("callbackBodyType")
                    ? param.get("callbackBodyType").getAsString() : "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() / 100 != 2) {
                throw new IOException("callback answered " + c.getResponseCode());
            }
            byte[] answer = Backend.readAll(c.getInputStream());
            ex.getResponseHeaders().set("Content-Type", String.valueOf(c.getContentType()));
            send(ex, 200, answer);
        } catch (Exception e) {
            error(ex, 203, "CallbackFailed", "Error status : " + e.getMessage(), key);
        }
    }

    private static void error(HttpExchange ex, int status, String code, String message, String key) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>" + message
                + "</Message>\n  <RequestId>" + UUID.randomUUID().toString().replace("-", "") + "</RequestId>\n  <HostId>127.0.0.1</HostId>\n  <Key>"
                + key + "</Key>\n</Error>\n";
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(status, -1);
        } else {
            send(ex, status, xml.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 || ex.getRequestMethod().equals("HEAD") ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** CRC-64/ECMA-182 as OSS reports it (reflected, initial and final value all ones). */
    static long crc64(byte[] data) {
        long crc = -1L;
        for (byte b : data) {
            crc ^= b & 0xff;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
            }
        }
        return ~crc;
    }
}
