// Stand-in for the cloud phone the player streams from, on 127.0.0.1: its device link checks the token the platform issued, records every command and answers as a device would. No video is encoded or decoded: a command that changes the screen is answered with one small binary frame.
package com.zallevan.stub;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

public class CloudDeviceServer extends WebSocketServer {

    /** The token of each phone, as the platform issued or the client renewed it. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** The query of every link opened, in order. */
    public final List<JSONObject> links = new CopyOnWriteArrayList<>();
    /** Every command received, in order. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    /** Backup files restored, by URL, and game configs, by package. */
    public final Map<String, byte[]> restored = new ConcurrentHashMap<>();
    public final Map<String, String> gameConfigs = new ConcurrentHashMap<>();
    /** The interactive room: admin, controller, rights and visitors. */
    public final JSONObject room = new JSONObject();
    /** When set, a reboot fails. */
    public volatile boolean rebootFails;
    public volatile boolean rooted;
    /** The user the platform gave this phone to, or null when it is free: free again once that stream's link closes, or if it has not opened within 5 s. */
    public volatile String user;
    /** When the platform gave this phone to user, until that user's stream link opens; 0 after. */
    public volatile long givenAt;
    private final CountDownLatch started = new CountDownLatch(1);

    public static CloudDeviceServer open() throws Exception {
        CloudDeviceServer server = new CloudDeviceServer();
        server.start();
        server.started.await(10, TimeUnit.SECONDS);
        return server;
    }

    CloudDeviceServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    static JSONObject event(String name, Object data) throws Exception {
        return new JSONObject().put("event", name).put("data", data);
    }

    void say(WebSocket conn, String name, Object data) throws Exception {
        conn.send(event(name, data).toString());
    }

    /** Tells every stream link (not the screenshot links). */
    void sayAll(String name, Object data) throws Exception {
        for (WebSocket conn : getConnections()) {
            JSONObject query = conn.getAttachment();
            if (query != null && !query.has("cpPaaid")) say(conn, name, data);
        }
    }

    /** host:port of the device link. */
    public String address() {
        return "127.0.0.1:" + getPort();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        try {
            JSONObject query = LftsServer.query(handshake);
            conn.setAttachment(query);
            links.add(query);
            String cpPaaid = query.optString("cpPaaid", null);
            String token = tokens.get(query.optString("userPhoneId"));
            if (token == null || !token.equals(query.optString("token"))) {
                if (cpPaaid != null) {
                    say(conn, "onScreenshotAuthFailed", cpPaaid);
                } else {
                    say(conn, "onFailure", new JSONObject().put("code", 401).put("msg", "bad token"));
                }
                conn.close(4001, "bad token");
                return;
            }
            conn.send(new JSONObject().put("action", "knock").toString());
            if (cpPaaid != null) {
                say(conn, "onScreenshotUpdate", new JSONObject().put("reason", "connected").put("screenshotStatus", cpPaaid));
            } else {
                String uid = query.optString("userId");
                if (uid.equals(user)) givenAt = 0;
                if (!room.has("admin")) room.put("admin", uid).put("controller", uid).put("rights", new JSONObject()).put("visitors", new JSONArray());
                room.getJSONArray("visitors").put(uid);
                say(conn, "onSuccess", null);
            }
        } catch (Exception e) {
            conn.close(4000, e.toString());
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        try {
            JSONObject c = new JSONObject(message);
            received.add(c);
            JSONObject query = conn.getAttachment();
            String uid = query.optString("userId");
            switch (c.optString("action")) {
                case "_cp_key":
                case "_cp_action":
                case "_cp_input":
                case "_cp_startGame":
                    conn.send(("frame " + received.size()).getBytes(StandardCharsets.UTF_8));
                    break;
                case "_cp_acquireCtrl":
                    room.put("controller", uid);
                    say(conn, "onAcquireCtrl", "true");
                    sayAll("onRoomInfoUpdate", room.toString());
                    break;
                case "_cp_grantCtrl":
                    room.put("controller", c.getJSONArray("realCode").toString());
                    sayAll("onRoomInfoUpdate", room.toString());
                    break;
                case "_cp_rightsApply":
                    sayAll("onPermissionRequest", new JSONObject().put("uid", c.optString("uid")).put("rights", c.optString("rights")).toString());
                    break;
                case "_cp_rightsAudit":
                    if (c.optInt("status") == 1) room.getJSONObject("rights").put(c.optString("appKey"), c.optString("rights"));
                    sayAll("onPermissionResult", new JSONObject().put("appKey", c.optString("appKey")).put("status", c.optInt("status")).put("msg", c.optString("msg")).toString());
                    break;
                case "_cp_rightsAdd":
                    room.getJSONObject("rights").put(c.optString("key"), c.getJSONArray("index"));
                    sayAll("onRoomInfoUpdate", room.toString());
                    break;
                case "_cp_rightsCancel":
                    room.getJSONObject("rights").remove(c.optString("key"));
                    sayAll("onRoomInfoUpdate", room.toString());
                    break;
                case "_cp_visitorExit": {
                    JSONArray left = new JSONArray();
                    String gone = c.getJSONArray("id").toString();
                    JSONArray visitors = room.getJSONArray("visitors");
                    for (int i = 0; i < visitors.length(); i++) {
                        if (!gone.contains(JSONObject.quote(visitors.getString(i)))) left.put(visitors.get(i));
                    }
                    room.put("visitors", left);
                    sayAll("onRoomInfoUpdate", room.toString());
                    break;
                }
                case "_cp_transferAdmin":
                    room.put("admin", c.optBoolean("give") ? "" : uid);
                    sayAll("onRoomInfoUpdate", room.toString());
                    break;
                case "_cp_roomClose":
                    sayAll("onTerminated", null);
                    for (WebSocket other : getConnections()) other.close(CloseFrame.NORMAL, "room closed");
                    break;
                case "_cp_reboot":
                    // No reboot happens here: the answer comes at once and every link, the room,
                    // the tokens and the flags keep their state.
                    if (rebootFails) say(conn, "onRebootFailed", "device busy"); else say(conn, "onRebootSuccess", null);
                    break;
                case "_cp_root":
                    // Root exists only as this flag and the echoed result; nothing on a device
                    // changes.
                    rooted = c.optInt("rights") != 0;
                    conn.send(new JSONObject().put("event", "result").put("id", c.getInt("id")).put("code", 0)
                            .put("data", new JSONObject().put("rooted", rooted)).toString());
                    break;
                case "_cp_keepingTime":
                    conn.send(new JSONObject().put("event", "result").put("id", c.getInt("id")).put("code", 0)
                            .put("data", new JSONObject().put("type", c.optInt("type"))).toString());
                    break;
                case "_cp_renewToken":
                case "_cp_updateToken":
                    if (c.has("token")) tokens.put(query.optString("userPhoneId"), c.getString("token"));
                    break;
                case "_cp_screenshot":
                    say(conn, "onScreenshotUpdate", new JSONObject().put("reason", c.optBoolean("enable") ? "enabled" : "disabled")
                            .put("screenshotStatus", query.optString("cpPaaid")));
                    break;
                case "_cp_gameConfig":
                    // The config is only stored by package name for later checks; no game receives
                    // it.
                    gameConfigs.put(c.optString("config_pkg_name"), c.optString("config"));
                    break;
                case "_cp_downloadBackupFiles": {
                    String url = c.optString("pkgsUrl");
                    // The backup is fetched through a plain URL stream and kept whole in memory in
                    // restored. Nothing is unpacked onto a phone, so the complete event only means
                    // the download ended.
                    try (InputStream in = URI.create(url).toURL().openStream()) {
                        restored.put(url, in.readAllBytes());
                        say(conn, "onRestoreFilesDownloadComplete", url);
                    } catch (Exception e) {
                        say(conn, "onRestoreFilesDownloadFailure", new JSONObject().put("pkgsUrl", url).put("reason", e.toString()));
                    }
                    break;
                }
                case "_cp_stop":
                    conn.close(CloseFrame.NORMAL, "stopped");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            conn.close(4000, e.toString());
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        JSONObject query = conn.getAttachment();
        if (query != null && !query.has("cpPaaid") && query.optString("userId").equals(user)) {
            user = null;
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
