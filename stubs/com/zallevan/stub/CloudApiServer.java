// Stand-in for the cloud platform's HTTP API, its object storage (OBS) and the ELK trace endpoint, on 127.0.0.1.
package com.zallevan.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class CloudApiServer {

    /** The application id and access key that requests must be signed with. */
    public final String aid;
    private final String ak;
    private final String obsSecret = UUID.randomUUID().toString();
    private final HttpServer server;
    /** Each request received: {"path", "body"}. */
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    /** Objects stored by PUT, by key. */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** Log records reported, by object key. */
    public final Map<String, JSONObject> logRecords = new ConcurrentHashMap<>();
    /** Trace records posted to ELK. */
    public final List<JSONObject> traces = new CopyOnWriteArrayList<>();
    /** When set, object storage answers 503 to every PUT. */
    public volatile boolean obsDown;
    /** PUTs answered 503 so far. */
    public volatile int obsRefused;
    /** The announcement an operator posted ({id, warnType, title, content}), or null. */
    public volatile JSONObject announcement;
    /** When not 0, the announcement service fails with this code. */
    public volatile int announcementError;
    /** The latest fix version of each SDK version. */
    public final Map<String, String> fixVersions = new ConcurrentHashMap<>();
    /** Users by phone number, devices by userPhoneId, room rights by visitor, screenshots by id. */
    public final Map<String, String> users = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    public final Map<String, String> rights = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> screenshots = new ConcurrentHashMap<>();
    /** The player type the platform specifies at init, or null. */
    public volatile String playerType;
    /** The cloud phone that a queued start is given (one user at a time), or null when there is none. */
    public volatile CloudDeviceServer device;
    /** The users waiting for the device, in order, with the time each last asked; who stops asking leaves. */
    private final Map<String, Long> line = new LinkedHashMap<>();

    public CloudApiServer(String aid, String ak) throws IOException {
        this.aid = aid;
        this.ak = ak;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL for httpDomainName and elkDomainName. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        String answer;
        try {
            if (path.startsWith("/obs/")) {
                String key = path.substring(5);
                String sig = exchange.getRequestURI().getQuery();
                if (obsDown) {
                    status = 503;
                    obsRefused++;
                } else if (!("sig=" + md5(key + obsSecret)).equals(sig)) {
                    status = 403;
                } else {
                    objects.put(key, body);
                }
                answer = "";
            } else if (path.equals("/trace")) {
                traces.add(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                answer = "{}";
            } else {
                JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
                requests.add(new JSONObject().put("path", path).put("body", request));
                if (!aid.equals(request.optString("aid"))
                        || !md5(aid + "&" + request.optString("t") + "&" + ak).equals(request.optString("sign"))) {
                    answer = error(401, "bad sign");
                } else {
                    answer = api(path, request);
                }
            }
        } catch (Exception e) {
            status = 500;
            answer = e.toString();
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static String error(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg).toString();
    }

    static String ok(Object data) throws Exception {
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data).toString();
    }

    private String api(String path, JSONObject request) throws Exception {
        switch (path) {
            case "/log/obsUploadUrl": {
                String key = "logs/" + request.optString("packName") + "/" + UUID.randomUUID() + "."
                        + request.optString("fileSuffixName");
                String host = "127.0.0.1:" + server.getAddress().getPort();
                return ok(new JSONObject().put("objectKey", key)
                        .put("signedUrl", "http://" + host + "/obs/" + key + "?sig=" + md5(key + obsSecret))
                        .put("headers", new JSONObject().put("Host", host).put("Content-Type", "application/x-tar")));
            }
            case "/log/record": {
                String key = request.optString("filePath");
                if (!objects.containsKey(key)) {
                    return error(404, "no object " + key);
                }
                logRecords.put(key, request);
                return ok(new JSONObject().put("objectKey", key));
            }
            case "/sdk/initConfig":
                return ok(new JSONObject().put("apiVersion", request.optString("apiVersion"))
                        .put("serverTime", System.currentTimeMillis()).put("playerType", playerType));
            case "/sdk/latestFixVersion":
                return ok(new JSONObject().put("fixVersion", fixVersions.get(request.optString("sdkVersion"))));
            case "/user/idByPhone": {
                String userId = users.get(request.optString("phoneNumber"));
                return userId == null ? error(404, "unknown phone number") : ok(new JSONObject().put("userId", userId));
            }
            case "/user/register": {
                String userId = "u" + md5(request.optString("phoneNumber")).substring(0, 10);
                users.put(request.optString("phoneNumber"), userId);
                return ok(new JSONObject().put("userId", userId));
            }
            case "/auth/tempToken":
                return ok(new JSONObject().put("token", md5(request.optString("userId") + request.optString("t")))
                        .put("expireTime", System.currentTimeMillis() + 3_600_000L));
            case "/device/distribute": {
                String id = "phone-" + (devices.size() + 1);
                JSONObject device = new JSONObject().put("userPhoneId", id).put("userId", request.optString("userId"))
                        .put("status", "running").put("ip", "127.0.0.1").put("port", 20000 + devices.size())
                        .put("expireTime", System.currentTimeMillis() + request.optLong("days", 1) * 86_400_000L);
                devices.put(id, device);
                return ok(device);
            }
            case "/device/list": {
                org.json.JSONArray list = new org.json.JSONArray();
                for (JSONObject device : devices.values()) {
                    if (device.optString("userId").equals(request.optString("userId"))) list.put(device);
                }
                return ok(list);
            }
            case "/device/freeze":
            case "/device/renewal":
            case "/device/recycle":
            case "/device/userPhoneIp": {
                JSONObject device = devices.get(request.optString("userPhoneId"));
                if (device == null) {
                    return error(404, "unknown device");
                }
                if (path.endsWith("freeze")) device.put("status", "frozen");
                if (path.endsWith("renewal")) device.put("expireTime", device.getLong("expireTime") + request.optLong("days", 1) * 86_400_000L);
                if (path.endsWith("recycle")) devices.remove(request.optString("userPhoneId"));
                return ok(device);
            }
            case "/share/create":
            case "/share/info":
            case "/share/cancel":
                return ok(new JSONObject().put("shareId", md5(request.optString("userPhoneId")).substring(0, 8))
                        .put("action", path.substring(7)));
            case "/room/rightRefresh":
                return ok(new JSONObject().put("visitorUid", request.optString("visitorUid"))
                        .put("rights", rights.get(request.optString("visitorUid"))));
            case "/room/rightGrant":
                rights.put(request.optString("visitorUid"), request.optString("rights"));
                return ok(new JSONObject().put("visitorUid", request.optString("visitorUid")).put("rights", request.optString("rights")));
            case "/screenshot/capture": {
                String id = UUID.randomUUID().toString();
                JSONObject shot = new JSONObject().put("id", id).put("userPhoneId", request.optString("userPhoneId"))
                        .put("quality", request.optInt("quality")).put("compressRatio", request.optDouble("compressRatio"))
                        .put("url", url() + "/shots/" + id + ".jpg").put("notified", false);
                screenshots.put(id, shot);
                return ok(shot);
            }
            case "/screenshot/pollingUrl": {
                org.json.JSONArray list = new org.json.JSONArray();
                for (JSONObject shot : screenshots.values()) {
                    if (!shot.getBoolean("notified")) list.put(shot.getString("url"));
                }
                return ok(list);
            }
            case "/screenshot/notify": {
                JSONObject shot = screenshots.get(request.optString("id"));
                return shot == null ? error(404, "unknown screenshot") : ok(shot.put("notified", true));
            }
            case "/queue/start": {
                String userId = request.optString("userId", "u" + md5(request.optString("userToken")).substring(0, 10));
                CloudDeviceServer free = device;
                synchronized (line) {
                    long now = System.currentTimeMillis();
                    line.values().removeIf(asked -> asked < now - 5_000);
                    if (free != null && free.givenAt > 0 && free.givenAt < now - 5_000) {
                        free.user = null;
                    }
                    line.put(userId, now);
                    int ahead = new ArrayList<>(line.keySet()).indexOf(userId);
                    if (free == null || (free.user != null && !free.user.equals(userId)) || ahead > 0) {
                        return ok(new JSONObject().put("position", ahead + 1).put("waitSeconds", (ahead + 1) * 60));
                    }
                    line.remove(userId);
                    free.user = userId;
                    free.givenAt = now;
                }
                String phoneId = "phone-" + md5(userId).substring(0, 8);
                String token = md5(phoneId + UUID.randomUUID());
                free.tokens.put(phoneId, token);
                return ok(new JSONObject().put("ip", "127.0.0.1")
                        .put("port", free.getPort()).put("token", token).put("userPhoneId", phoneId).put("userId", userId)
                        .put("accessToken", md5(token + ak)).put("secretKey", md5(token + obsSecret))
                        .put("shareId", md5(phoneId).substring(0, 8)));
            }
            case "/system/announcement":
                return announcementError != 0 ? error(announcementError, "announcement service down") : ok(announcement);
            default:
                return error(404, "no api " + path);
        }
    }
}
