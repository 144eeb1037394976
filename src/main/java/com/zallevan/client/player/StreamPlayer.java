/*
 * Drives the one stream link to the cloud device. connect stores the launch's session keys, swaps
 * in a new Link and opens it. The link's knock makes it current in DeviceLink, which send then
 * uses for every command. Incoming JSON with an id answers a request and goes to its waiting
 * listener, other JSON is an event for the Callback bridge, and binary messages are frames
 * appended to the recording file. The instance lock guards the link, playing, stopped and
 * recording, and link callbacks first check that their link is still current.
 */
package com.zallevan.client.player;

import android.content.res.Configuration;
import android.os.Bundle;

import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.api.dispatch.HttpApiDispatch;
import com.zallevan.client.utils.upload.UploadManager;
import com.cylara.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.java_websocket.framing.CloseFrame;
import org.json.JSONObject;

/**
 * The player of the current stream. It connects to the cloud device that a launch gives, sends
 * commands over the device link, hands the device's events to the Callback bridge and writes the
 * stream's frames to the screen recording while one runs.
 */
public final class StreamPlayer {

    private static final StreamPlayer INSTANCE = new StreamPlayer();
    /**
     * The error string every request gets at once when its command can't be sent.
     */
    private static final String NOT_CONNECTED = HttpApiDispatch.error(-1, "not connected");

    /**
     * True from the current link's knock until that link closes or is detached; canLaunchNow and
     * isPlaying read it.
     */
    public boolean playing;
    public boolean fastStart;
    /**
     * Taken from the launch's shareId, or "" when absent.
     */
    public String shareId = "";
    /** The stream's configuration; the device's orientation changes update it. */
    public final Configuration configuration = new Configuration();
    /** Where the stream's frames go while a screen recording runs, or null. */
    private OutputStream recording;
    /**
     * Replaced by connect; onReady and onClosed compare against it, so only the current link
     * changes state.
     */
    private Link link;
    /**
     * Set by stop before closing, so the resulting close is reported neither as an interruption
     * nor as a failure; the next connect clears it.
     */
    private boolean stopped;
    /**
     * Ids start at 1 and grow by one per request, so each pending answer maps to one listener.
     */
    private final AtomicInteger requestIds = new AtomicInteger();
    /**
     * Entries leave when their answer arrives or when the send fails.
     */
    private final Map<Integer, IRequestListener> pending = new ConcurrentHashMap<>();

    /** A link to the cloud device: the stream's (cpPaaid null) or one device's screenshot link. */
    public static class Link extends com.cylara.acsdk.transport.BaseWsClient {

        /**
         * Null for the stream link. For a screenshot link it is the key of that link's entry in
         * screenshotLinks.
         */
        final String cpPaaid;

        public Link(Object ip, Object port, String cpPaaid) {
            // ip and port are joined as text, so port 8080 as an Integer or as "8080" gives the
            // same uri.
            super("ws://" + ip + ":" + port + "/");
            this.cpPaaid = cpPaaid;
        }

        @Override
        public void onKnockImpl() {
            // Only the stream link becomes the player's link; a screenshot link's knock changes
            // nothing here.
            if (cpPaaid == null) {
                INSTANCE.onReady(this);
            }
        }

        @Override
        public void onMessageImpl(JSONObject message) {
            // Messages with an id answer a request; the rest carry an event name and its data,
            // with data null when absent.
            if (message.has("id")) {
                INSTANCE.onResult(message);
            } else {
                CloudAppClientInternal.getPlayerCallback().onPlayerEvent(message.optString("event"), message.optString("data", null));
            }
        }

        @Override
        public void onMessageImpl(ByteBuffer frame) {
            // Binary messages from any link, screenshot links included, go to the same recording;
            // with none running they are dropped.
            INSTANCE.record(frame);
        }

        @Override
        public void onCloseImpl(int code, String reason) {
            // The stream link's close goes to onClosed. A screenshot link raises
            // onScreenshotFailed only when it was still the registered link and never connected,
            // so a link replaced by connectDevices stays silent.
            super.onCloseImpl(code, reason);
            if (cpPaaid == null) {
                INSTANCE.onClosed(this, code, reason);
            } else if (CloudAppClientInternal.screenshotLinks.remove(cpPaaid, this) && code == CloseFrame.NEVER_CONNECTED) {
                CloudAppClientInternal.getPlayerCallback().onPlayerEvent("onScreenshotFailed", cpPaaid);
            }
        }
    }

    public static StreamPlayer getInstance() {
        return INSTANCE;
    }

    /** Sends one command with its key-value pairs on the device link; false when not sent. */
    public static boolean send(String action, Object... pairs) {
        // Pairs are read two at a time, key then value, and an odd last item is ignored: ("a", 1,
        // "b") sends only a:1. A key that isn't a String makes the cast throw, and the call
        // returns false. wrap turns a null value into JSON null.
        try {
            JSONObject command = new JSONObject().put("action", action);
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                command.put((String) pairs[i], JSONObject.wrap(pairs[i + 1]));
            }
            return com.cylara.acsdk.adapter.DeviceLink.getInstance().send(command);
        } catch (Exception e) {
            Log.error("Player", action + " " + e);
            return false;
        }
    }

    /** Sends a command that the device answers with a result; the listener hears the result. */
    public void request(IRequestListener listener, String action, Object... pairs) {
        // listener may be null; the command still goes out with its id, and onResult drops the
        // answer.
        int id = requestIds.incrementAndGet();
        if (listener != null) {
            pending.put(id, listener);
        }
        // The id is appended as the last pair, so ("type", 2) becomes ("type", 2, "id", 5).
        Object[] all = Arrays.copyOf(pairs, pairs.length + 2);
        all[pairs.length] = "id";
        all[pairs.length + 1] = id;
        // On a failed send the listener is told at once. Removing it first means it can't also
        // hear a late answer, and a null listener is skipped.
        if (!send(action, all) && pending.remove(id) != null) {
            listener.onError(NOT_CONNECTED);
        }
    }

    void onResult(JSONObject result) {
        IRequestListener listener = pending.remove(result.optInt("id"));
        if (listener != null) {
            // Code 0 passes the data string to onSuccess; any other code passes the whole answer
            // as JSON text to onError.
            if (result.optInt("code") == 0) listener.onSuccess(result.optString("data")); else listener.onError(result.toString());
        }
    }

    /** Connects to the device given by the launch (ip, port, token, userPhoneId) and keeps its session keys. */
    public void connect(Bundle device) {
        // All six keys are copied even when absent, so a key missing from this launch replaces the
        // earlier value with null.
        Bundle session = com.zallevan.client.request.RequestHolder.getInstance().session;
        for (String key : new String[] {"token", "userPhoneId", "userId", "accessToken", "secretKey", "traceCode"}) {
            session.putString(key, device.getString(key));
        }
        Map<String, String> params = new HashMap<>();
        // Only the keys present become connect parameters.
        for (String key : new String[] {"token", "userPhoneId", "userId"}) {
            if (device.getString(key) != null) {
                params.put(key, device.getString(key));
            }
        }
        Rtsa2Params rtsa2 = Rtsa2Params.getInstance();
        // getBoolean gives false when useHEVC is absent.
        params.put("useHEVC", String.valueOf(device.getBoolean("useHEVC")));
        params.put("rtsa2", rtsa2.enable + "," + rtsa2.captureMode + "," + rtsa2.delayThreshold);
        Link next = new Link(device.get("ip"), device.get("port"), null);
        Link old;
        // The swap happens under the lock, so onReady and onClosed of the old link see it is no
        // longer current. The old link is closed and the new one connected only after the lock is
        // released.
        synchronized (this) {
            shareId = device.getString("shareId", "");
            stopped = false;
            playing = false;
            old = link;
            link = next;
        }
        if (old != null) {
            old.close();
        }
        next.connect(next.uri, params);
    }

    synchronized void onReady(Link ready) {
        // A late knock from a replaced link is ignored.
        if (ready != link) {
            return;
        }
        playing = true;
        // From here on, send goes through this link.
        com.cylara.acsdk.adapter.DeviceLink.getInstance().link = ready;
        CloudAppClientInternal.getPlayerCallback().onPlayerEvent("onConnectedSuccess", null);
    }

    synchronized void onClosed(Link closed, int code, String reason) {
        if (closed != link) {
            return;
        }
        // playing is read before detachLink clears it, to tell a dropped stream from one that
        // never became ready.
        boolean wasPlaying = playing;
        detachLink();
        // After stop the close is expected, and the host hears nothing.
        if (stopped) {
            return;
        }
        // A link that was playing reports onInterrupted; for example, code 1006 with reason "x"
        // gives {"reason":1006,"message":"x"}. A link that never got ready reports onFailure only
        // for NEVER_CONNECTED, and other closes before ready are not reported.
        if (wasPlaying) {
            CloudAppClientInternal.getPlayerCallback().onPlayerEvent("onInterrupted", "{\"reason\":" + code + ",\"message\":" + JSONObject.quote(reason) + "}");
        } else if (code == CloseFrame.NEVER_CONNECTED) {
            CloudAppClientInternal.getPlayerCallback().onPlayerEvent("onFailure", HttpApiDispatch.error(code, reason));
        }
    }

    /** Starts writing the stream's frames to file, ending any recording before. */
    synchronized void startRecording(File file) throws IOException {
        // Any earlier recording is closed first, so only one file is open. Missing parent folders
        // are made, and FileOutputStream truncates an existing file.
        stopRecording();
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        recording = new FileOutputStream(file);
    }

    synchronized void stopRecording() {
        try {
            // A close error is logged, and recording still becomes null.
            if (recording != null) recording.close();
        } catch (IOException e) {
            Log.error("Player", "recording " + e);
        }
        recording = null;
    }

    synchronized void record(ByteBuffer frame) {
        try {
            if (recording != null) {
                // Copies the frame's remaining bytes, which advances the buffer's position. A
                // write error is logged, and the next frame is still tried.
                byte[] data = new byte[frame.remaining()];
                frame.get(data);
                recording.write(data);
            }
        } catch (Exception e) {
            Log.error("Player", "recording " + e);
        }
    }

    /** Renews the session token on the device. */
    public void renewToken(Bundle bundle) {
        // A null bundle or missing token sends the token as JSON null, since wrap turns null into
        // JSONObject.NULL.
        send("_cp_renewToken", "token", bundle == null ? null : bundle.getString("token"));
    }

    public void setFastStart(boolean fast) {
        fastStart = fast;
    }

    public String getShareId() {
        return shareId;
    }

    public void updateTokenAndSecret(String token, String secret) {
        send("_cp_updateToken", "token", token, "secret", secret);
    }

    /** Reboots the cloud device. */
    public void reboot(Bundle bundle) {
        // rebooting becomes true only when DeviceLink accepted the command. A null bundle or an
        // absent force key sends force false.
        RebootHelper.getInstance().rebooting = send("_cp_reboot", "force", bundle != null && bundle.getBoolean("force"));
    }

    public void root(int rights, IRequestListener listener) {
        request(listener, "_cp_root", "rights", rights);
    }

    /** Plays in the SDK's own player when the host gives no fragment. */
    public void playHeadless() {
        // Only logs; no player is created here.
        Log.info("Player", "headless player");
    }

    /** Ends the stream: the device is told and the link closed. */
    public void stop() {
        Link current;
        synchronized (this) {
            // stopped is set before the close, so this link's onClosed returns without telling the
            // host.
            stopped = true;
            current = link;
        }
        // The stop command goes out before the close, while DeviceLink still holds the link.
        send("_cp_stop");
        if (current != null) {
            current.close();
        }
    }

    public synchronized void detachLink() {
        playing = false;
        com.cylara.acsdk.adapter.DeviceLink.getInstance().link = null;
    }

    /** Uploads a file to the current cloud phone through address; key identifies the upload. */
    public void uploadFile(String key, String mediaUri, String address, FileMimeType type, IRequestListener listener) {
        // The phone id is the one StreamPlayer.connect last copied into the session.
        String phoneId = com.zallevan.client.request.RequestHolder.getInstance().session.getString("userPhoneId");
        UploadManager.upload(phoneId, address, mediaUri, key, type, listener);
    }

    public String getState() {
        return "playing=" + playing;
    }

    /** True when a launch may start at once: no stream is playing. */
    public boolean canLaunchNow() {
        // Only playing is read, so a link that is still connecting counts as free.
        return !playing;
    }

    /** The player's configuration; its orientation is the stream's. */
    public Configuration getConfiguration() {
        return configuration;
    }
}
