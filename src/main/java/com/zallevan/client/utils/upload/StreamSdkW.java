package com.zallevan.client.utils.upload;

import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.api.IRequestListener;
import com.cylara.utils.Log;

import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Upload manager: sends files to cloud phones over one UploadWsClient per phoneId, keeps the
 * pending uploads and the records of finished ones, and tells the listeners.
 */
public class StreamSdkW {

    /** phoneId -> file transfer, registered on the server's knock. */
    public static final Map<String, com.cylara.lfts.StreamSdkW> StreamSdkI = new ConcurrentHashMap<>();
    /** phoneId -> upload socket. */
    public static final Map<String, com.cylara.acsdk.transport.StreamSdkQ> StreamSdkU_2 = new ConcurrentHashMap<>();
    /** Upload bandwidth in bytes per second, 0 for no limit. */
    public static int StreamSdkR;

    private static final Map<String, Map<String, StreamSdkE>> pending = new ConcurrentHashMap<>();
    private static final Map<String, String> records = new LinkedHashMap<>();
    private static final List<IRequestListener> globalListeners = new CopyOnWriteArrayList<>();

    /**
     * Uploads a file of the given type to the cloud phone phoneId through wss://address; pkgName
     * keys the upload. The socket is opened on the first upload and reused while open.
     */
    public static void StreamSdkQ(String phoneId, String address, String filePath, String pkgName,
                                  FileMimeType type, IRequestListener listener) {
        StreamSdkE entry = new StreamSdkE(phoneId, pkgName, filePath, type, listener);
        StreamSdkI(phoneId).put(pkgName, entry);
        com.cylara.acsdk.transport.StreamSdkQ client = StreamSdkU_2.get(phoneId);
        if (client != null) {
            if (StreamSdkI.containsKey(phoneId)) {
                startPending(phoneId);
            }
            return;
        }
        UploadWsClient ws = new UploadWsClient(address, phoneId, new UploadWsClient.Listener() {
            @Override
            public void onReady() {
                startPending(phoneId);
            }

            @Override
            public void onClosed(String reason) {
                StreamSdkU_2.remove(phoneId);
                StreamSdkI.remove(phoneId);
                for (StreamSdkE e : StreamSdkI(phoneId).values()) {
                    if (!e.started) {
                        StreamSdkQ(e, "closed " + reason, e.StreamSdkU);
                    }
                }
            }
        });
        StreamSdkU_2.put(phoneId, ws);
        ws.open(address);
    }

    private static synchronized void startPending(String phoneId) {
        com.cylara.lfts.StreamSdkW transfer = StreamSdkI.get(phoneId);
        for (StreamSdkE e : StreamSdkI(phoneId).values()) {
            if (!e.started && transfer != null) {
                e.started = true;
                transfer.StreamSdkE(e.StreamSdkW, new File(e.filePath), String.valueOf(e.type), StreamSdkR);
            }
        }
    }

    /** The pending uploads of a phone by package, never null. */
    public static Map<String, StreamSdkE> StreamSdkI(String phoneId) {
        return pending.computeIfAbsent(phoneId, k -> new ConcurrentHashMap<>());
    }

    public static StreamSdkE StreamSdkE(String phoneId, String pkgName) {
        return StreamSdkI(phoneId).get(pkgName);
    }

    /** The records of the finished uploads as JSON. */
    public static synchronized List<String> StreamSdkW() {
        return new ArrayList<>(records.values());
    }

    /** Stores the record of pkgName. */
    public static synchronized void StreamSdkQ(String pkgName, StreamSdkE entry, String json) {
        records.put(pkgName, json);
    }

    /** The app of the entry was installed. */
    public static void StreamSdkQ(StreamSdkE entry) {
        if (entry != null) {
            entry.status = "installed";
            notify(entry, true, entry.toString());
        }
    }

    public static void StreamSdkR(String phoneId, String pkgName) {
        StreamSdkI(phoneId).remove(pkgName);
    }

    /** The installation failed on the phone with msg. */
    public static void StreamSdkQ(String msg, String pkgName, JSONObject result, StreamSdkE entry) {
        try {
            result.put("pkgName", pkgName).put("msg", msg);
        } catch (Exception e) {
            Log.error("Upload", e.toString());
        }
        if (entry != null) {
            entry.status = "installFailed";
            entry.msg = msg;
            StreamSdkI(entry.phoneId).remove(pkgName, entry);
        }
        notify(entry, false, result.toString());
    }

    /** Upload progress in percent; the first 100 means the file arrived. */
    public static void StreamSdkQ(float percent, StreamSdkE entry) {
        entry.progress = percent;
        if (percent >= 100) {
            if ("uploaded".equals(entry.status)) {
                return;
            }
            entry.status = "uploaded";
            notify(entry, true, entry.toString());
        } else {
            for (IRequestListener l : globalListeners) {
                l.onSuccess(entry.toString());
            }
        }
    }

    /** The upload failed with msg. */
    public static void StreamSdkQ(StreamSdkE entry, String msg, IRequestListener listener) {
        entry.status = "failed";
        entry.msg = msg;
        StreamSdkI(entry.phoneId).remove(entry.StreamSdkW, entry);
        if (listener != null && listener != entry.StreamSdkU) {
            listener.onError(entry.toString());
        }
        notify(entry, false, entry.toString());
    }

    /** Asks the cloud phone's launcher to drop the icon of the first value, with the second as detail. */
    public static void StreamSdkT(String logo, String className) {
        try {
            com.cylara.acsdk.adapter.StreamSdkW.StreamSdkU().StreamSdkQ(new JSONObject()
                    .put("action", "_cp_removeIcon").put("logo", logo).put("className", className));
        } catch (Exception e) {
            Log.error("Upload", e.toString());
        }
    }

    /** Releases the uploads: ends the sockets and drops the pending uploads. */
    public static void StreamSdkR() {
        com.zallevan.client.utils.upload.StreamSdkR.StreamSdkT();
        pending.clear();
    }

    /** Cancels the upload of fileName (its key) on every phone: its sending stops. */
    public static void StreamSdkW(String fileName, String type, IRequestListener listener) {
        boolean found = false;
        for (Map<String, StreamSdkE> uploads : pending.values()) {
            StreamSdkE entry = uploads.remove(fileName);
            if (entry != null) {
                found = true;
                com.cylara.lfts.StreamSdkW transfer = StreamSdkI.get(entry.phoneId);
                if (entry.started && transfer != null) {
                    transfer.cancel(fileName);
                }
                entry.status = "canceled";
                notify(entry, false, entry.toString());
            }
        }
        if (listener != null) {
            String json = "{\"isSuccess\":" + found + ",\"fileName\":" + JSONObject.quote(fileName) + "}";
            if (found) listener.onSuccess(json); else listener.onError(json);
        }
    }

    public static void StreamSdkE(IRequestListener listener) {
        globalListeners.add(listener);
    }

    public static void StreamSdkW(IRequestListener listener) {
        globalListeners.remove(listener);
    }

    /** The keys of the uploads in progress. */
    public static Set<String> StreamSdkE() {
        Set<String> keys = new HashSet<>();
        for (Map<String, StreamSdkE> uploads : pending.values()) {
            keys.addAll(uploads.keySet());
        }
        return keys;
    }

    /** Asks the cloud phone for the state of all its uploads. */
    public static void StreamSdkW(Bundle bundle) {
        com.zallevan.client.player.StreamSdkE.send("_cp_syncAllUpload", "userPhoneId", bundle.getString("userPhoneId"));
    }

    /** Asks the cloud phone to upload the given packages. */
    public static void StreamSdkA(String packageNames) {
        com.zallevan.client.player.StreamSdkE.send("_cp_reqUploadApp", "pkgs", packageNames);
    }

    /** Asks the cloud phone's launcher to change the icon of pkgName. */
    public static void StreamSdkW(String pkgName, String logo, String className) {
        com.zallevan.client.player.StreamSdkE.send("_cp_modifyIcon", "pkgName", pkgName, "logo", logo, "className", className);
    }

    private static void notify(StreamSdkE entry, boolean success, String json) {
        if (entry != null && entry.StreamSdkU != null) {
            if (success) entry.StreamSdkU.onSuccess(json); else entry.StreamSdkU.onError(json);
        }
        for (IRequestListener l : globalListeners) {
            if (success) l.onSuccess(json); else l.onError(json);
        }
    }
}
