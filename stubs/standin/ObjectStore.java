/*
 * Stand-in for Aliyun OSS (the object storage the app reaches through the real OSS Android SDK): an
 * in-memory object store on 127.0.0.1 that the SDK talks to path-style (an IP endpoint gives
 * http://127.0.0.1:<port>/<bucket>/<key>). PUT stores the bytes, GET and HEAD return them with
 * ETag and x-oss-hash-crc64ecma, DELETE removes them, a missing key answers 404 NoSuchKey. A PUT
 * with an x-oss-callback header has its callbackBody POSTed to the callbackUrl, and the callback's
 * answer is returned, as OSS does. Signatures are not checked. The Backend serves the same store on
 * its own port for paths that are no REST route.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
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
import java.util.concurrent.Executors;

public final class ObjectStore {

    public static final String ENDPOINT_KEY = "uekou.oss.endpoint";

    private static final Map<String, byte[]> objects = new ConcurrentHashMap<>();     // "bucket/key" -> bytes
    private static final Map<String, String> contentTypes = new ConcurrentHashMap<>();
    private static final Map<String, Long> modified = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static String endpoint;

    /** Starts the store on a free loopback port (once), sets "uekou.oss.endpoint" and returns the endpoint. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", ObjectStore::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-oss");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            endpoint = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty(ENDPOINT_KEY, endpoint);
        return endpoint;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            System.clearProperty(ENDPOINT_KEY);
        }
    }

    public static byte[] get(String bucket, String key) {
        byte[] b = objects.get(bucket + "/" + key);
        return b == null ? null : b.clone();
    }

    public static void put(String bucket, String key, byte[] data) {
        objects.put(bucket + "/" + key, data.clone());
        modified.put(bucket + "/" + key, System.currentTimeMillis());
    }

    /** Every stored object as "bucket/key". */
    public static List<String> keys() {
        return new ArrayList<>(objects.keySet());
    }

    public static void clear() {
        objects.clear();
        contentTypes.clear();
        modified.clear();
    }

    static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String method = ex.getRequestMethod();
            if (path.indexOf('/') <= 0 || path.endsWith("/")) {
                error(ex, 400, "InvalidObjectName", "Path-style <bucket>/<key> expected.", path);
                return;
            }
            if (method.equals("PUT")) {
                byte[] data = Backend.readAll(ex.getRequestBody());
                put(path.substring(0, path.indexOf('/')), path.substring(path.indexOf('/') + 1), data);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                contentTypes.put(path, type != null ? type : "application/octet-stream");
                headers(ex, path, data);
                String callback = ex.getRequestHeaders().getFirst("x-oss-callback");
                if (callback != null) {
                    callback(ex, path, data, callback);
                } else {
                    ex.sendResponseHeaders(200, -1);
                }
                return;
            }
            byte[] data = objects.get(path);
            if (method.equals("DELETE")) {
                objects.remove(path);
                ex.sendResponseHeaders(204, -1);
            } else if (data == null) {
                error(ex, 404, "NoSuchKey", "The specified key does not exist.", path);
            } else if (method.equals("GET") || method.equals("HEAD")) {
                headers(ex, path, data);
                ex.getResponseHeaders().set("Content-Type", contentTypes.getOrDefault(path, "application/octet-stream"));
                if (method.equals("HEAD")) {
                    ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
                    ex.sendResponseHeaders(200, -1);
                } else {
                    send(ex, 200, data);
                }
            } else {
                error(ex, 405, "MethodNotAllowed", "The specified method is not allowed.", path);
            }
        } finally {
            ex.close();
        }
    }

    private static void headers(HttpExchange ex, String path, byte[] data) throws IOException {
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
        ex.getResponseHeaders().set("Last-Modified", http.format(new Date(modified.getOrDefault(path, 0L))));
        ex.getResponseHeaders().set("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(data)));
        ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT));
    }

    /** POSTs the callback body (with ${bucket}, ${object}, ${size}, ${etag}, ${mimeType} filled in) and returns its answer. */
    private static void callback(HttpExchange ex, String path, byte[] data, String header) throws IOException {
        JsonObject param = JsonParser.parseString(new String(Base64.getDecoder().decode(header.trim()), StandardCharsets.UTF_8)).getAsJsonObject();
        String body = param.has("callbackBody") ? param.get("callbackBody").getAsString() : "";
        String etag = ex.getResponseHeaders().getFirst("ETag");
        body = body.replace("${bucket}", path.substring(0, path.indexOf('/'))).replace("${object}", path.substring(path.indexOf('/') + 1))
                .replace("${size}", String.valueOf(data.length)).replace("${etag}", etag.replace("\"", ""))
                .replace("${mimeType}", contentTypes.get(path));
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
            error(ex, 203, "CallbackFailed", "Error status : " + e.getMessage(), path);
        }
    }

    private static void error(HttpExchange ex, int status, String code, String message, String path) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>" + message
                + "</Message>\n  <RequestId>" + UUID.randomUUID().toString().replace("-", "") + "</RequestId>\n  <HostId>127.0.0.1</HostId>\n  <Key>"
                + path + "</Key>\n</Error>\n";
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(status, -1);
        } else {
            send(ex, status, xml.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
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
