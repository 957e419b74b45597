/*
 * Stand-in for the app's REST backend: an in-memory HTTP server (the JDK's com.sun.net.httpserver) on
 * 127.0.0.1 that answers the endpoints of app.api.UserService and app.net.api.EkouApiService in the
 * HttpResult envelope {"code":0,"msg":"ok","data":...}. It keeps users, passwords, access tokens, SMS
 * codes, profiles, follows, visitors, blacklists, block actions, notices, waves, finding, remote-game
 * records, trainings, devices and the device-auth challenges, and answers from that state. start()
 * points the app at it through the system property "uekou.api.base". The static methods at the end
 * are hooks for tests.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Backend {

    public static final String BASE_KEY = "uekou.api.base";
    /** The key the device stand-in (hardware_lib DeviceNative) signs auth challenges with. */
    public static final String DEFAULT_DEVICE_KEY = "simulated-device-key";
    public static final long SMS_INTERVAL_MS = 60_000L, SMS_VALID_MS = 5 * 60_000L, FINDING_LOCK_MS = 60 * 60_000L;

    public static final int UNAUTHORIZED = 401, BAD_REQUEST = 400, NOT_FOUND = 404, MOBILE_TAKEN = 4001,
            BLOCKED = 4003, USER_NOT_FOUND = 4004, WRONG_PASSWORD = 4010, WRONG_SMS_CODE = 4022,
            SMS_TOO_FREQUENT = 4024, FINDING_LOCKED = 4025, DEVICE_AUTH_FAILED = 4030, NO_SUCH_WAVE = 4040;

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static HttpServer server;
    private static String baseUrl;

    // ---- state ----
    static final class User {
        String userId, loveId, mobile, password, nickname, avatar, birthday, address, signature, voiceIntro;
        int areaCode;
        Integer gender, loveType, height, weight, voiceIntroDuration;
        String createTime = now(), updateTime = createTime, lastVisitTime;
        final String[] gallery = new String[6];
        final int[] galleryStatus = new int[6];
        final Set<String> following = new LinkedHashSet<>();   // userIds
        final Set<String> blacklist = new LinkedHashSet<>();   // loveIds
        final Map<Integer, String> blockActions = new HashMap<>();
        final List<JsonObject> notices = new ArrayList<>();
        final Map<String, JsonObject> visitors = new LinkedHashMap<>(); // visitor userId -> {visitTime, hasRead}
        final Map<String, JsonObject> devices = new LinkedHashMap<>();  // deviceSn -> device
        final List<Long> trainings = new ArrayList<>();
        Integer mood;
        Boolean hasToy;
        long findingTime;
    }

    static final class Wave {
        String userWaveId, userId, ossPath, waveData, model, createTime, publishTime;
        int tag, duration, playCount, serial;
        boolean published;
        final Set<String> likes = new LinkedHashSet<>(), favs = new LinkedHashSet<>();
    }

    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();       // access token -> userId
    private static final Map<String, String[]> smsCodes = new HashMap<>();   // mobile#type -> {code, sentAt}
    private static final Map<String, Wave> waves = new LinkedHashMap<>();
    private static final List<JsonObject> games = new ArrayList<>();
    private static final List<JsonObject> accusations = new ArrayList<>();
    private static final Map<String, List<JsonObject>> awards = new HashMap<>();
    private static final List<JsonObject> activities = new ArrayList<>();
    private static final List<JsonObject> interstitials = new ArrayList<>();
    private static final Map<String, String> channels = new HashMap<>();     // deviceSn -> channelId
    private static final Map<String, String> safeRandoms = new HashMap<>();  // randomKey -> random
    private static final Map<String, String> userSigs = new HashMap<>();     // loveId -> IM user sig
    private static int nextId = 1;

    // ---- routing ----
    static final class Req {
        User user;
        final List<String> path = new ArrayList<>();
        final Map<String, String> params = new HashMap<>();
        JsonObject json;

        String s(String name) {
            String v = params.get(name);
            if (v == null && json != null && json.has(name) && !json.get(name).isJsonNull()) {
                v = json.get(name).getAsString();
            }
            return v;
        }

        String req(String name) {
            String v = s(name);
            if (v == null) {
                throw new Fail(BAD_REQUEST, "missing " + name);
            }
            return v;
        }

        int i(String name, int def) {
            String v = s(name);
            try {
                return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail(BAD_REQUEST, "bad " + name);
            }
        }

        boolean b(String name) {
            return Boolean.parseBoolean(s(name));
        }

        String p(int index) {
            return path.get(index);
        }
    }

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] pattern;
        final boolean open;
        final Handler handler;

        Route(String method, String pattern, boolean open, Handler handler) {
            this.method = method;
            this.pattern = pattern.split("/");
            this.open = open;
            this.handler = handler;
        }
    }

    private static final List<Route> ROUTES = new ArrayList<>();

    private static void on(String method, String pattern, Handler h) {
        ROUTES.add(new Route(method, pattern, false, h));
    }

    private static void open(String method, String pattern, Handler h) {
        ROUTES.add(new Route(method, pattern, true, h));
    }

    static {
        // account
        open("POST", "auth/oauth/token", Backend::login);
        open("GET", "system/user/sms/code", Backend::sendSms);
        open("POST", "system/user/register/mobile", Backend::register);
        open("POST", "system/user/password/reset/mobile", Backend::resetPassword);
        on("POST", "system/user/unregister", Backend::unregister);
        on("POST", "system/user/mobile/change", Backend::changeMobile);
        // profile
        on("GET", "system/user/profile", r -> profile(r.user, r.user));
        on("POST", "system/user/profile", r -> {
            r.user.avatar = or(r.s("avatar"), r.user.avatar);
            r.user.nickname = or(r.s("nickname"), r.user.nickname);
            r.user.gender = r.s("gender") == null ? r.user.gender : (Integer) r.i("gender", 0);
            r.user.loveType = r.s("type") == null ? r.user.loveType : (Integer) r.i("type", 0);
            r.user.height = r.s("height") == null ? r.user.height : (Integer) r.i("height", 0);
            return touch(r.user);
        });
        on("POST", "system/user/nickname", r -> { r.user.nickname = r.req("nickname"); return touch(r.user); });
        on("POST", "system/user/height", r -> { r.user.height = r.i("height", 0); return touch(r.user); });
        on("POST", "system/user/weight", r -> { r.user.weight = r.i("weight", 0); return touch(r.user); });
        on("POST", "system/user/signature", r -> { r.user.signature = r.s("signature"); return touch(r.user); });
        on("POST", "system/user/birthday", r -> { r.user.birthday = r.req("birthday"); return touch(r.user); });
        on("POST", "system/user/address", r -> { r.user.address = r.s("address"); return touch(r.user); });
        on("POST", "system/user/love_type", r -> { r.user.loveType = r.i("type", 0); return touch(r.user); });
        on("POST", "system/user/voice_intro", r -> {
            r.user.voiceIntro = r.s("path");
            r.user.voiceIntroDuration = r.i("duration", 0);
            return touch(r.user);
        });
        on("POST", "system/user/gallery", r -> {
            int slot = slot(r.req("slot"), 5);
            r.user.gallery[slot] = r.s("imageUrl");
            r.user.galleryStatus[slot] = 0;
            return touch(r.user);
        });
        on("DELETE", "system/user/gallery/{}", r -> { r.user.gallery[slot(r.p(3), 5)] = null; return touch(r.user); });
        on("GET", "system/user/{}/visit/profile", r -> visit(r.user, userById(r.p(2))));
        on("GET", "system/user_love_id/{}/profile", r -> visit(r.user, userByLoveId(r.p(2))));
        on("GET", "system/user/search/{}", Backend::search);
        on("POST", "system/user/device", r -> {
            r.user.devices.put(r.req("deviceSn"), obj("name", r.s("model"), "model", r.s("model"), "deviceSn", r.s("deviceSn"),
                    "software", r.s("software"), "hardware", r.s("hardware")));
            return null;
        });
        // relations
        on("POST", "system/user/follow/{}", r -> {
            User target = userById(r.p(3));
            if (target.blacklist.contains(r.user.loveId)) {
                throw new Fail(BLOCKED, "blocked by this user");
            }
            if (target != r.user && r.user.following.add(target.userId)) {
                addNotice(target.userId, 3, r.user.nickname + " followed you", r.user.userId);
            }
            return null;
        });
        on("DELETE", "system/user/follow/{}", r -> { r.user.following.remove(userById(r.p(3)).userId); return null; });
        on("POST", "system/user/blacklist/love_id/{}", r -> {
            User target = userByLoveId(r.p(4));
            r.user.blacklist.add(target.loveId);
            r.user.following.remove(target.userId);
            target.following.remove(r.user.userId);
            return null;
        });
        on("DELETE", "system/user/blacklist/love_id/{}", r -> { r.user.blacklist.remove(r.p(4)); return null; });
        on("GET", "system/user/fans", r -> page(users.values().stream().filter(u -> u.following.contains(r.user.userId))
                .map(Backend::relation).collect(Collectors.toList()), r));
        on("GET", "system/user/following", r -> page(r.user.following.stream().filter(users::containsKey)
                .map(id -> relation(users.get(id))).collect(Collectors.toList()), r));
        on("GET", "system/user/visitor", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (Map.Entry<String, JsonObject> e : r.user.visitors.entrySet()) {
                User v = users.get(e.getKey());
                if (v != null) {
                    list.add(0, put(brief(v), "birthday", v.birthday, "height", v.height == null ? 0 : v.height,
                            "visitTime", e.getValue().get("visitTime"), "hasRead", e.getValue().get("hasRead")));
                }
            }
            JsonObject page = page(list, r);
            r.user.visitors.values().forEach(v -> v.addProperty("hasRead", true));
            return page;
        });
        on("GET", "system/user/visitor/unread_count", r -> unread(r.user.visitors.values()));
        on("GET", "system/user/notice", r -> {
            List<JsonObject> list = r.user.notices.stream().map(JsonObject::deepCopy).collect(Collectors.toList());
            Collections.reverse(list);
            JsonObject page = page(list, r);
            r.user.notices.forEach(n -> n.addProperty("hasRead", true));
            return page;
        });
        on("GET", "system/user/notice/unread_count", r -> unread(r.user.notices));
        // accusations and block actions
        on("POST", "system/accusation", r -> {
            userByLoveId(r.req("userLoveId"));
            accusations.add(obj("reporter", r.user.userId, "userLoveId", r.s("userLoveId"), "reason", r.i("reason", 0),
                    "screenshot0", r.s("screenshot0"), "screenshot1", r.s("screenshot1"), "screenshot2", r.s("screenshot2"), "createTime", now()));
            return null;
        });
        on("GET", "system/accusation/action_block", r -> r.user.blockActions.keySet().stream()
                .filter(action -> activeBlock(r.user, action) != null).map(action -> blockResult(r.user, action)).collect(Collectors.toList()));
        on("GET", "system/accusation/action_block/{}", r -> blockResult(r.user, slot(r.p(3), Integer.MAX_VALUE)));
        on("GET", "system/award/{}", r -> {
            List<JsonObject> list = awards.get(r.p(2));
            return list == null ? new JsonArray() : GSON.toJsonTree(list);
        });
        on("GET", "system/activity", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : activities) {
                if (r.s("type") == null || a.get("type").getAsInt() == r.i("type", 0)) {
                    list.add(a);
                }
            }
            return page(list, r);
        });
        open("GET", "system/interstitial", r -> interstitials);
        // devices, firmware, system
        on("GET", "system/safe/random", r -> {
            String random = hex(bytes(16)), key = UUID.randomUUID().toString();
            safeRandoms.put(key, random);
            return obj("random", random, "randomKey", key);
        });
        on("POST", "system/safe/decrypt", r -> {
            String random = safeRandoms.remove(r.req("randomKey"));
            if (random == null || !random.equalsIgnoreCase(r.req("random"))) {
                throw new Fail(DEVICE_AUTH_FAILED, "unknown or used random");
            }
            String expected = hex(hmac(DEFAULT_DEVICE_KEY.getBytes(StandardCharsets.UTF_8), unhex(random)));
            if (!expected.equalsIgnoreCase(r.req("encrypt"))) {
                throw new Fail(DEVICE_AUTH_FAILED, "device verification failed");
            }
            return true;
        });
        open("GET", "system/firmware", r -> null);
        open("GET", "system/property", r -> r.s("defValue"));
        on("GET", "system/im/usersig", r -> {
            String sig = hex(bytes(32));
            userSigs.put(r.user.loveId, sig);
            return sig;
        });
        on("GET", "system/oss/user/token", r -> {
            return obj("accessKeyId", "STS." + hex(bytes(8)), "accessKeySecret", hex(bytes(16)), "securityToken", hex(bytes(24)),
                    "expiration", format(System.currentTimeMillis() + 60 * 60_000L));
        });
        open("POST", "system/oss/callback", r -> null);
        // play
        on("POST", "system/play/channel", r -> {
            String channelId = channels.computeIfAbsent(r.req("deviceSn"), k -> UUID.randomUUID().toString().replace("-", ""));
            String channel = System.getProperty("uekou.ws.channel", baseUrl.replaceFirst("^http", "ws") + "channel");
            return obj("channelId", channelId, "playRemoteUrl", channel + "?type=web&channelId=" + channelId);
        });
        on("POST", "system/play/wave", r -> {
            Wave w = new Wave();
            w.userWaveId = String.valueOf(nextId++);
            w.userId = r.user.userId;
            w.ossPath = r.req("ossPath");
            w.waveData = r.s("waveData");
            w.tag = r.i("tag", 0);
            w.duration = r.i("duration", 0);
            w.model = r.s("model");
            w.createTime = now();
            w.serial = (int) waves.values().stream().filter(o -> o.userId.equals(w.userId)).count() + 1;
            waves.put(w.userWaveId, w);
            return userWave(w, r.user);
        });
        on("DELETE", "system/play/wave", r -> {
            Wave w = ownWave(r);
            waves.remove(w.userWaveId);
            return null;
        });
        on("POST", "system/play/wave/publish", r -> {
            Wave w = ownWave(r);
            w.published = true;
            w.publishTime = now();
            return null;
        });
        on("POST", "system/play/wave/count", r -> { wave(r.req("userWaveId")).playCount++; return null; });
        on("POST", "system/play/wave/like", r -> {
            Wave w = wave(r.req("userWaveId"));
            if (!r.b("like")) {
                w.likes.remove(r.user.userId);
            } else if (w.likes.add(r.user.userId) && !w.userId.equals(r.user.userId)) {
                addNotice(w.userId, 2, r.user.nickname + " liked your wave", r.user.userId);
            }
            return null;
        });
        on("POST", "system/play/wave/fav", r -> {
            Wave w = wave(r.req("userWaveId"));
            if (r.b("fav")) {
                w.favs.add(r.user.userId);
            } else {
                w.favs.remove(r.user.userId);
            }
            return null;
        });
        on("GET", "system/play/wave/rank", r -> page(rankWaves(waves.values().stream().filter(w -> w.published)
                .sorted(Comparator.comparingInt((Wave w) -> -w.likes.size()).thenComparingInt(w -> -w.playCount))
                .collect(Collectors.toList()), r.user), r));
        on("GET", "system/play/wave/fav", r -> page(rankWaves(newestFirst(w -> w.favs.contains(r.user.userId)), r.user), r));
        on("GET", "system/play/wave/{}", r -> {
            User owner = userById(r.p(3));
            return page(newestFirst(w -> w.userId.equals(owner.userId) && (w.published || owner == r.user)).stream()
                    .map(w -> userWave(w, r.user)).collect(Collectors.toList()), r);
        });
        on("POST", "system/play/remote/game", r -> {
            games.add(obj("playerLoveId", r.s("playerLoveId"), "controllerLoveId", r.s("controllerLoveId"), "channelId", r.s("channelId"),
                    "model", r.s("model"), "touchTime", r.i("touchTime", 0), "heartIndex", r.i("heartIndex", 0), "emoji", r.i("emoji", 0),
                    "score", r.i("score", 0), "duration", r.i("duration", 0), "startTime", Long.parseLong(or(r.s("startTime"), "0")),
                    "createTime", System.currentTimeMillis()));
            return null;
        });
        on("GET", "system/play/summary/duration", r -> obj("historyDuration", sumGames(r.user, "duration", 0),
                "monthDuration", sumGames(r.user, "duration", monthStart()), "rank", rankOf(totals("playerLoveId", "duration", null), r.user.loveId)));
        on("GET", "system/play/summary/heart", r -> heartSummary(r.user));
        on("GET", "system/play/history/duration/page", r -> page(history(r.user, r.s("model"), false), r));
        on("GET", "system/play/history/heart/page", r -> page(history(r.user, null, true), r));
        on("GET", "system/play/rank/duration", r -> ranks(totals("playerLoveId", "duration", r.s("model")), "duration", "player"));
        on("GET", "system/play/rank/heart", r -> ranks(totals("controllerLoveId", "heartIndex", null), "heart", "controller"));
        // finding
        on("POST", "system/finding", r -> {
            if (findingCountdown(r.user) > 0) {
                throw new Fail(FINDING_LOCKED, "published too often");
            }
            r.user.mood = r.i("mood", 0);
            r.user.hasToy = r.b("hasToy");
            r.user.findingTime = System.currentTimeMillis();
            return null;
        });
        on("GET", "system/finding", r -> {
            List<JsonObject> list = users.values().stream()
                    .filter(u -> u != r.user && u.mood != null && !u.blacklist.contains(r.user.loveId) && !r.user.blacklist.contains(u.loveId))
                    .map(u -> put(brief(u), "mood", u.mood, "hasToy", u.hasToy)).collect(Collectors.toList());
            return obj("total", list.size(), "users", list);
        });
        on("GET", "system/finding/countdown", r -> findingCountdown(r.user));
        // training
        on("POST", "system/training", r -> { r.user.trainings.add(System.currentTimeMillis()); return null; });
        on("GET", "system/training/count/week", r -> {
            Calendar monday = midnight();
            monday.add(Calendar.DAY_OF_MONTH, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
            return obj("count", r.user.trainings.stream().filter(t -> t >= monday.getTimeInMillis()).count());
        });
    }

    // ---- account handlers ----
    private static Object login(Req r) {
        if (!"password".equals(r.s("grant_type"))) {
            throw new Fail(BAD_REQUEST, "unsupported grant_type");
        }
        String name = r.req("username").replaceAll("[^0-9]", "");
        User user = found(users.values().stream().filter(u -> name.equals(u.mobile) || name.equals(u.areaCode + u.mobile))
                .findFirst().orElse(null), USER_NOT_FOUND, "user not found");
        if (!user.password.equals(r.req("password"))) {
            throw new Fail(WRONG_PASSWORD, "wrong password");
        }
        String until = activeBlock(user, 8);
        if (until != null) {
            throw new Fail(BLOCKED, "login blocked until " + until);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.userId);
        user.lastVisitTime = now();
        return obj("access_token", token, "token_type", "bearer", "refresh_token", UUID.randomUUID().toString(), "expires_in", 12 * 3600);
    }

    private static Object sendSms(Req r) {
        String mobile = r.req("mobile");
        int type = r.i("type", -1);
        boolean exists = byMobile(mobile) != null;
        if ((type == 0 || type == 3) && exists) {
            throw new Fail(MOBILE_TAKEN, "mobile already registered");
        }
        if ((type == 1 || type == 2 || type == 4) && !exists) {
            throw new Fail(USER_NOT_FOUND, "user not found");
        }
        if (type < 0 || type > 4) {
            throw new Fail(BAD_REQUEST, "bad type");
        }
        String[] old = smsCodes.get(mobile + "#" + type);
        if (old != null && System.currentTimeMillis() - Long.parseLong(old[1]) < SMS_INTERVAL_MS) {
            throw new Fail(SMS_TOO_FREQUENT, "SMS code requested too often");
        }
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000));
        smsCodes.put(mobile + "#" + type, new String[]{code, String.valueOf(System.currentTimeMillis())});
        return null;
    }

    /** Throws unless code is the unused, unexpired code last sent to the mobile for type; returns what was sent. */
    private static String[] validSms(String mobile, int type, String code) {
        String[] sent = smsCodes.get(mobile + "#" + type);
        if (sent == null || code == null || !sent[0].equals(code.trim())
                || System.currentTimeMillis() - Long.parseLong(sent[1]) > SMS_VALID_MS) {
            throw new Fail(WRONG_SMS_CODE, "wrong SMS code");
        }
        return sent;
    }

    private static void checkSms(String mobile, int type, String code) {
        smsCodes.put(mobile + "#" + type, new String[]{"used", validSms(mobile, type, code)[1]});
    }

    private static Object register(Req r) {
        String mobile = r.req("username");
        if (byMobile(mobile) != null) {
            throw new Fail(MOBILE_TAKEN, "mobile already registered");
        }
        checkSms(mobile, 0, r.s("code"));
        addUser(r.i("areaCode", 0), mobile, r.req("password"), null);
        return null;
    }

    private static Object resetPassword(Req r) {
        User u = found(byMobile(r.req("mobile")), USER_NOT_FOUND, "user not found");
        checkSms(u.mobile, 1, r.s("code"));
        u.password = r.req("password");
        tokens.values().removeIf(id -> id.equals(u.userId));
        return null;
    }

    private static Object unregister(Req r) {
        if (!r.user.mobile.equals(r.req("mobile"))) {
            throw new Fail(BAD_REQUEST, "not this account's mobile");
        }
        checkSms(r.user.mobile, 4, r.s("smsCode"));
        users.remove(r.user.userId);
        tokens.values().removeIf(id -> id.equals(r.user.userId));
        for (User u : users.values()) {
            u.following.remove(r.user.userId);
            u.visitors.remove(r.user.userId);
        }
        waves.values().removeIf(w -> w.userId.equals(r.user.userId));
        return null;
    }

    private static Object changeMobile(Req r) {
        String oldMobile = r.req("oldMobile"), newMobile = r.req("newMobile");
        if (!r.user.mobile.equals(oldMobile)) {
            throw new Fail(BAD_REQUEST, "not this account's mobile");
        }
        if (byMobile(newMobile) != null) {
            throw new Fail(MOBILE_TAKEN, "mobile already registered");
        }
        // both codes are checked before either is used up
        validSms(newMobile, 3, r.s("newMobileSmsCode"));
        checkSms(oldMobile, 2, r.s("oldMobileSmsCode"));
        checkSms(newMobile, 3, r.s("newMobileSmsCode"));
        r.user.areaCode = r.i("newAreaCode", r.user.areaCode);
        r.user.mobile = newMobile;
        return touch(r.user);
    }

    // ---- view builders ----
    private static JsonObject profile(User u, User viewer) {
        boolean self = u == viewer;
        int fans = 0, waveCount = 0;
        for (User f : users.values()) {
            fans += f.following.contains(u.userId) ? 1 : 0;
        }
        for (Wave w : waves.values()) {
            waveCount += w.userId.equals(u.userId) && (w.published || self) ? 1 : 0;
        }
        JsonArray gallery = new JsonArray(), devices = new JsonArray();
        for (int i = 0; i < 6; i++) {
            if (u.gallery[i] != null) {
                gallery.add(obj("slot", i, "imageUrl", u.gallery[i], "status", u.galleryStatus[i]));
            }
        }
        for (JsonObject d : u.devices.values()) {
            devices.add(obj("name", d.get("name"), "model", d.get("model")));
        }
        return put(brief(u), "mobile", self ? u.mobile : null, "voiceIntro", u.voiceIntro, "voiceIntroDuration", u.voiceIntroDuration,
                "fansCount", fans, "waveCount", waveCount, "followingCount", u.following.size(), "signature", u.signature,
                "birthday", u.birthday, "height", u.height, "weight", u.weight, "gender", u.gender, "loveType", u.loveType,
                "status", 0, "address", u.address, "createTime", u.createTime, "updateTime", u.updateTime,
                "lastVisitTime", u.lastVisitTime, "gallery", gallery, "devices", devices, "heartSummary", heartSummary(u),
                "following", viewer != null && viewer.following.contains(u.userId), "self", self);
    }

    private static JsonObject visit(User viewer, User target) {
        if (target != viewer) {
            target.visitors.remove(viewer.userId);
            target.visitors.put(viewer.userId, obj("visitTime", now(), "hasRead", false));
        }
        return profile(target, viewer);
    }

    private static Object search(Req r) {
        String key = r.p(3).toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (User u : users.values()) {
            boolean hit = key.equals(u.loveId) || key.equals(u.mobile) || (u.nickname != null && u.nickname.toLowerCase(Locale.ROOT).contains(key));
            if (hit && u != r.user && !r.user.blacklist.contains(u.loveId)) {
                list.add(put(brief(u), "height", u.height == null ? 0 : u.height, "birthday", u.birthday, "signature", u.signature,
                        "follow", r.user.following.contains(u.userId)));
            }
        }
        return list;
    }

    private static JsonObject brief(User u) {
        return obj("userId", u.userId, "loveId", u.loveId, "nickname", u.nickname, "avatar", u.avatar);
    }

    private static JsonObject relation(User u) {
        return put(brief(u), "signature", u.signature);
    }

    private static JsonObject userWave(Wave w, User viewer) {
        return obj("userWaveId", w.userWaveId, "userId", w.userId, "ossPath", w.ossPath, "model", w.model, "tag", w.tag,
                "duration", w.duration, "likeCount", w.likes.size(), "liked", w.likes.contains(viewer.userId),
                "faved", w.favs.contains(viewer.userId), "published", w.published, "createTime", w.createTime);
    }

    private static List<JsonObject> rankWaves(List<Wave> list, User viewer) {
        List<JsonObject> out = new ArrayList<>();
        for (Wave w : list) {
            JsonObject o = put(userWave(w, viewer), "waveData", w.waveData, "playCount", w.playCount, "favCount", w.favs.size(),
                    "serial", w.serial, "tag", String.valueOf(w.tag), "publishTime", w.publishTime);
            User u = users.get(w.userId);
            if (u != null) {
                put(o, "avatar", u.avatar, "nickname", u.nickname, "signature", u.signature, "loveType", u.loveType,
                        "birthday", u.birthday, "height", u.height == null ? 0 : u.height);
            }
            out.add(o);
        }
        return out;
    }

    private static JsonObject blockResult(User u, int action) {
        return obj("action", action, "endTime", activeBlock(u, action));
    }

    private static String activeBlock(User u, int action) {
        String end = u.blockActions.get(action);
        try {
            return end != null && parse(end) > System.currentTimeMillis() ? end : null;
        } catch (Exception e) {
            return null;
        }
    }

    // ---- games ----
    private static boolean played(JsonObject g, User u) {
        return u.loveId.equals(str(g, "playerLoveId"));
    }

    /**
     * Whether the game was played on model (none: any). A three-character code is a family, as
     * ToyRegistry.modelForPrefix reads a model code's first three characters, and takes its models' games.
     */
    private static boolean ofModel(JsonObject g, String model) {
        String m = str(g, "model");
        return model == null || model.isEmpty() || model.equals(m) || model.length() == 3 && m != null && m.startsWith(model);
    }

    private static long sumGames(User u, String field, long since) {
        long sum = 0;
        for (JsonObject g : games) {
            if (played(g, u) && g.get("createTime").getAsLong() >= since) {
                sum += g.get(field).getAsLong();
            }
        }
        return sum;
    }

    /** loveId -> total of field over the games where that user is in role (player / controller). */
    private static Map<String, Long> totals(String role, String field, String model) {
        Map<String, Long> totals = new LinkedHashMap<>();
        for (JsonObject g : games) {
            String id = str(g, role);
            if (id != null && ofModel(g, model)) {
                totals.merge(id, g.get(field).getAsLong(), Long::sum);
            }
        }
        return totals;
    }

    private static List<Map.Entry<String, Long>> sorted(Map<String, Long> totals) {
        List<Map.Entry<String, Long>> list = new ArrayList<>(totals.entrySet());
        list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        return list;
    }

    private static Integer rankOf(Map<String, Long> totals, String loveId) {
        List<Map.Entry<String, Long>> list = sorted(totals);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getKey().equals(loveId)) {
                return i + 1;
            }
        }
        return null;
    }

    private static JsonArray ranks(Map<String, Long> totals, String valueName, String userName) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Long> e : sorted(totals)) {
            User u = loveIdUser(e.getKey());
            if (u != null && out.size() < 10) {
                out.add(obj("rank", out.size() + 1, valueName, e.getValue(), userName, brief(u)));
            }
        }
        return out;
    }

    private static JsonObject heartSummary(User u) {
        return obj("historyHeart", sumGames(u, "heartIndex", 0), "monthHeart", sumGames(u, "heartIndex", monthStart()),
                "rank", rankOf(totals("playerLoveId", "heartIndex", null), u.loveId));
    }

    /** The user's games as player, newest first, each with the partner (controller) shown. */
    private static List<JsonObject> history(User u, String model, boolean heart) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : games) {
            if (played(g, u) && ofModel(g, model)) {
                User partner = loveIdUser(str(g, "controllerLoveId"));
                String value = heart ? "score" : "duration";
                out.add(0, put(partner != null ? brief(partner) : new JsonObject(), value, g.get(value), "createTime", g.get("createTime")));
            }
        }
        return out;
    }

    private static long findingCountdown(User u) {
        return Math.max(0, u.findingTime + FINDING_LOCK_MS - System.currentTimeMillis());
    }

    // ---- helpers ----
    private static JsonObject page(List<JsonObject> all, Req r) {
        int current = Math.max(1, r.i("current", 1)), size = Math.max(1, r.i("size", 20));
        JsonArray records = new JsonArray();
        for (int i = (current - 1) * size; i < Math.min(all.size(), current * size); i++) {
            records.add(all.get(i));
        }
        return obj("records", records, "total", all.size(), "size", size, "current", current);
    }

    private static <T> T found(T x, int code, String msg) {
        if (x == null) {
            throw new Fail(code, msg);
        }
        return x;
    }

    private static User userById(String userId) {
        return found(users.get(userId), USER_NOT_FOUND, "user not found");
    }

    private static User userByLoveId(String loveId) {
        return found(loveIdUser(loveId), USER_NOT_FOUND, "user not found");
    }

    private static User loveIdUser(String loveId) {
        return users.values().stream().filter(u -> u.loveId.equals(loveId)).findFirst().orElse(null);
    }

    private static User byMobile(String mobile) {
        return users.values().stream().filter(u -> u.mobile.equals(mobile)).findFirst().orElse(null);
    }

    private static Wave wave(String id) {
        return found(waves.get(id), NO_SUCH_WAVE, "wave not found");
    }

    private static Wave ownWave(Req r) {
        Wave w = wave(r.req("userWaveId"));
        return found(w.userId.equals(r.user.userId) ? w : null, BAD_REQUEST, "not your wave");
    }

    /** s as a number from 0 to max. */
    private static int slot(String s, int max) {
        try {
            int n = Integer.parseInt(s.trim());
            if (n >= 0 && n <= max) {
                return n;
            }
        } catch (NumberFormatException e) {
            // falls through
        }
        throw new Fail(BAD_REQUEST, "bad number " + s);
    }

    private static Object touch(User u) {
        u.updateTime = now();
        return null;
    }

    private static void addNotice(String userId, int type, String content, String fromUserId) {
        User u = users.get(userId);
        if (u == null) {
            return;
        }
        User from = fromUserId == null ? null : users.get(fromUserId);
        u.notices.add(put(from != null ? brief(from) : new JsonObject(), "id", String.valueOf(nextId++), "content", content,
                "type", type, "createTime", now(), "hasRead", false));
    }

    /** A JSON object from name, value pairs (JsonElement, Number, Boolean, String or null). */
    static JsonObject obj(Object... pairs) {
        return put(new JsonObject(), pairs);
    }

    static JsonObject put(JsonObject o, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    private static List<Wave> newestFirst(java.util.function.Predicate<Wave> filter) {
        List<Wave> list = waves.values().stream().filter(filter).collect(Collectors.toList());
        Collections.reverse(list);
        return list;
    }

    private static long unread(Collection<JsonObject> items) {
        return items.stream().filter(o -> !o.get("hasRead").getAsBoolean()).count();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String or(String a, String b) {
        return a != null ? a : b;
    }

    private static Calendar midnight() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static long monthStart() {
        Calendar c = midnight();
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    private static String now() {
        return format(System.currentTimeMillis());
    }

    private static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(millis));
    }

    private static long parse(String time) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(time).getTime();
    }

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    private static String hex(byte[] b) {
        return String.format("%0" + 2 * b.length + "x", new BigInteger(1, b));
    }

    private static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static byte[] hmac(byte[] key, byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }

    // ---- HTTP ----
    private static void serve(HttpExchange ex) throws IOException {
        try {
            String[] segments = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "").split("/");
            Route route = null;
            for (Route r : ROUTES) {
                if (r.method.equals(ex.getRequestMethod()) && matches(r.pattern, segments)) {
                    route = r;
                    break;
                }
            }
            if (route == null) {
                reply(ex, 404, envelope(NOT_FOUND, "no such endpoint", null));
                return;
            }
            Req req = new Req();
            for (String s : segments) {
                req.path.add(URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"));
            }
            parseForm(ex.getRequestURI().getRawQuery(), req.params);
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.contains("json") && !body.trim().isEmpty()) {
                req.json = JsonParser.parseString(body).getAsJsonObject();
            } else {
                parseForm(body, req.params);
            }
            JsonObject result;
            synchronized (Backend.class) {
                try {
                    String auth = ex.getRequestHeaders().getFirst("Authorization");
                    String token = auth == null ? null : auth.trim().replaceFirst("(?i)^bearer\\s+", "");
                    req.user = token == null ? null : users.get(tokens.get(token));
                    if (!route.open && req.user == null) {
                        throw new Fail(UNAUTHORIZED, "unauthorized");
                    }
                    result = envelope(0, "ok", route.handler.handle(req));
                } catch (Fail f) {
                    result = envelope(f.code, f.getMessage(), null);
                }
            }
            reply(ex, 200, result);
        } catch (Exception e) {
            reply(ex, 500, envelope(500, String.valueOf(e), null));
        } finally {
            ex.close();
        }
    }

    private static boolean matches(String[] pattern, String[] segments) {
        if (pattern.length != segments.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (!pattern[i].equals("{}") && !pattern[i].equals(segments[i])) {
                return false;
            }
        }
        return true;
    }

    private static JsonObject envelope(int code, String msg, Object data) {
        return obj("code", code, "msg", msg, "data", data instanceof JsonElement ? ((JsonElement) data).deepCopy() : GSON.toJsonTree(data));
    }

    private static void reply(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] out = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- public API ----

    /** Starts the server on a free loopback port (once), sets "uekou.api.base" and returns the base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = startServer(Backend::serve, "standin-backend");
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }
        System.setProperty(BASE_KEY, baseUrl);
        return baseUrl;
    }

    /**
     * A loopback server on a free port whose threads are daemons (the dispatcher takes the daemon
     * flag of the thread that starts it), so they do not keep a test JVM alive.
     */
    static HttpServer startServer(com.sun.net.httpserver.HttpHandler handler, String name) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.createContext("/", handler);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        }));
        Thread starter = new Thread(s::start, name + "-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return s;
    }

    public static synchronized String baseUrl() {
        return baseUrl;
    }

    /** Adds a registered user and returns its userId (its loveId is loveId(userId)). */
    public static synchronized String addUser(int areaCode, String mobile, String password, String nickname) {
        User u = new User();
        int id = nextId++;
        u.userId = String.valueOf(100000 + id);
        u.loveId = String.valueOf(60000000 + id);
        u.areaCode = areaCode;
        u.mobile = mobile;
        u.password = password;
        u.nickname = nickname;
        users.put(u.userId, u);
        return u.userId;
    }

    public static synchronized String loveId(String userId) {
        User u = users.get(userId);
        return u == null ? null : u.loveId;
    }

    public static synchronized String userIdByMobile(String mobile) {
        User u = byMobile(mobile);
        return u == null ? null : u.userId;
    }

    /** Issues an access token for the user as a login would; send it as "bearer <token>". */
    public static synchronized String tokenFor(String userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userById(userId).userId);
        return token;
    }

    /** The last SMS code sent to the mobile for type (0 register, 1 reset, 2 old mobile, 3 new mobile, 4 unregister). */
    public static synchronized String smsCode(String mobile, int type) {
        String[] sent = smsCodes.get(mobile + "#" + type);
        return sent == null ? null : sent[0];
    }

    /** The user's profile as the user sees it (UserProfileBean JSON), or null. */
    public static synchronized JsonObject profile(String userId) {
        User u = users.get(userId);
        return u == null ? null : profile(u, u).deepCopy();
    }

    /** Blocks the action (UserBlockAction value) for the user until endTime ("yyyy-MM-dd HH:mm:ss"); null lifts it. */
    public static synchronized void blockAction(String userId, int action, String endTime) {
        if (endTime == null) {
            userById(userId).blockActions.remove(action);
        } else {
            userById(userId).blockActions.put(action, endTime);
        }
    }

    /** Adds an unread notice (UserNoticeType value) for the user, from fromUserId (may be null). */
    public static synchronized void notice(String userId, int type, String content, String fromUserIdOrNull) {
        addNotice(userById(userId).userId, type, content, fromUserIdOrNull);
    }

    public static synchronized void activity(int type, String title, String imageUrl, String contentUrl, boolean systemBrowser) {
        activities.add(obj("id", String.valueOf(nextId++), "title", title, "imageUrl", imageUrl, "contentUrl", contentUrl,
                "systemBrowser", systemBrowser, "type", type));
    }

    /** Adds a splash image (InterstitialBean) to the list the launcher asks for. */
    public static synchronized void interstitial(String imageUrl) {
        interstitials.add(obj("imageUrl", imageUrl));
    }

    /** Adds an item to the award list awardName at level (AwardItemList). */
    public static synchronized void award(String awardName, int level, String itemName, String imgUrl) {
        List<JsonObject> levels = awards.computeIfAbsent(awardName, k -> new ArrayList<>());
        JsonObject group = null;
        for (JsonObject g : levels) {
            group = g.get("level").getAsInt() == level ? g : group;
        }
        if (group == null) {
            levels.add(group = obj("level", level, "items", new JsonArray()));
        }
        group.getAsJsonArray("items").add(obj("name", itemName, "imgUrl", imgUrl));
    }

    /** Devices the user registered: deviceSn -> {name, model, deviceSn, software, hardware}. */
    public static synchronized JsonObject devices(String userId) {
        JsonObject o = new JsonObject();
        userById(userId).devices.forEach(o::add);
        return o.deepCopy();
    }

    /** The last IM user sig issued for the loveId. */
    public static synchronized String userSig(String loveId) {
        return userSigs.get(loveId);
    }

    public static synchronized List<JsonObject> accusations() {
        List<JsonObject> out = new ArrayList<>();
        accusations.forEach(a -> out.add(a.deepCopy()));
        return out;
    }

    public static synchronized List<JsonObject> games() {
        List<JsonObject> out = new ArrayList<>();
        games.forEach(g -> out.add(g.deepCopy()));
        return out;
    }
}
