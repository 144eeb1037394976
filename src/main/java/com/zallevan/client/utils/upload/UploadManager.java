/*
 * Drives file uploads to cloud phones. upload records an entry in the phone's pending map and
 * opens one UploadWsClient per phoneId, or reuses an open one. Entries are queued on the phone's
 * FileTransfer only once a transfer exists for that phone, either from upload itself or from the
 * socket's onReady. Progress, failures, installs and cancels change the entry's status and reach
 * both the entry's listener and every global listener. When a socket closes, its client and
 * transfer are dropped and the entries not yet started fail.
 */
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
public class UploadManager {

    /** phoneId -> file transfer, registered on the server's knock. */
    public static final Map<String, com.cylara.lfts.FileTransfer> transfers = new ConcurrentHashMap<>();
    /** phoneId -> upload socket. */
    public static final Map<String, com.cylara.acsdk.transport.BaseWsClient> clients = new ConcurrentHashMap<>();
    /** Upload bandwidth in bytes per second, 0 for no limit. */
    public static int bandwidth;

    /**
     * phoneId -> (pkgName -> entry). An entry leaves on failure, install failure, cancel or
     * remove, but stays after it is uploaded or installed.
     */
    private static final Map<String, Map<String, UploadEntry>> pending = new ConcurrentHashMap<>();
    /**
     * pkgName -> JSON in insertion order; guarded by the class lock through the synchronized
     * methods.
     */
    private static final Map<String, String> records = new LinkedHashMap<>();
    /**
     * Copy-on-write, so listeners can be added or removed while a notification loops over them.
     */
    private static final List<IRequestListener> globalListeners = new CopyOnWriteArrayList<>();

    /**
     * Uploads a file of the given type to the cloud phone phoneId through wss://address; pkgName
     * keys the upload. The socket is opened on the first upload and reused while open.
     */
    public static void upload(String phoneId, String address, String filePath, String pkgName,
                                  FileMimeType type, IRequestListener listener) {
        UploadEntry entry = new UploadEntry(phoneId, pkgName, filePath, type, listener);
        // A second upload with the same pkgName to the same phone replaces the first entry in the
        // map.
        getPending(phoneId).put(pkgName, entry);
        com.cylara.acsdk.transport.BaseWsClient client = clients.get(phoneId);
        if (client != null) {
            // The socket is open but no transfer exists yet, so the entry waits in pending until
            // onReady queues it.
            if (transfers.containsKey(phoneId)) {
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
                clients.remove(phoneId);
                transfers.remove(phoneId);
                // Only unstarted entries are failed here; started ones keep their status and stay
                // in pending.
                for (UploadEntry e : getPending(phoneId).values()) {
                    if (!e.started) {
                        onUploadFailed(e, "closed " + reason, e.listener);
                    }
                }
            }
        });
        // Put into clients before open, so an upload that arrives while the socket connects takes
        // the reuse branch instead of opening a second socket.
        clients.put(phoneId, ws);
        ws.open(address);
    }

    /**
     * Synchronized, so onReady and a later upload cannot both see an entry unstarted and queue it
     * twice; without a transfer nothing is queued and entries stay unstarted.
     */
    private static synchronized void startPending(String phoneId) {
        com.cylara.lfts.FileTransfer transfer = transfers.get(phoneId);
        for (UploadEntry e : getPending(phoneId).values()) {
            if (!e.started && transfer != null) {
                e.started = true;
                // type becomes its string name, or "null" when it is null; bandwidth is read at
                // queue time, where 0 means no limit.
                transfer.queue(e.pkgName, new File(e.filePath), String.valueOf(e.type), bandwidth);
            }
        }
    }

    /** The pending uploads of a phone by package, never null. */
    public static Map<String, UploadEntry> getPending(String phoneId) {
        // computeIfAbsent creates the inner map on first use, so even a lookup for an unknown
        // phone adds an empty map.
        return pending.computeIfAbsent(phoneId, k -> new ConcurrentHashMap<>());
    }

    public static UploadEntry getEntry(String phoneId, String pkgName) {
        return getPending(phoneId).get(pkgName);
    }

    /** The records of the finished uploads as JSON. */
    public static synchronized List<String> getRecords() {
        return new ArrayList<>(records.values());
    }

    /** Stores the record of pkgName. */
    public static synchronized void saveRecord(String pkgName, UploadEntry entry, String json) {
        // A later record for the same pkgName replaces the value but keeps its first place in the
        // order.
        records.put(pkgName, json);
    }

    /** The app of the entry was installed. */
    public static void onInstalled(UploadEntry entry) {
        if (entry != null) {
            entry.status = "installed";
            notify(entry, true, entry.toString());
        }
    }

    public static void remove(String phoneId, String pkgName) {
        getPending(phoneId).remove(pkgName);
    }

    /** The installation failed on the phone with msg. */
    public static void onInstallFailed(String msg, String pkgName, JSONObject result, UploadEntry entry) {
        try {
            // pkgName and msg are written into the caller's result object, which then becomes the
            // JSON passed on.
            result.put("pkgName", pkgName).put("msg", msg);
        } catch (Exception e) {
            Log.error("Upload", e.toString());
        }
        if (entry != null) {
            entry.status = "installFailed";
            entry.msg = msg;
            // The two-argument remove drops the slot only if it still holds this entry, so a newer
            // upload of the same package stays.
            getPending(entry.phoneId).remove(pkgName, entry);
        }
        notify(entry, false, result.toString());
    }

    /** Upload progress in percent; the first 100 means the file arrived. */
    public static void onProgress(float percent, UploadEntry entry) {
        entry.progress = percent;
        // A result of 100 or more is reported once, and a later 100 for an entry already uploaded
        // returns. Below 100, only the global listeners hear progress; the entry's own listener
        // gets only results.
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
    public static void onUploadFailed(UploadEntry entry, String msg, IRequestListener listener) {
        entry.status = "failed";
        entry.msg = msg;
        getPending(entry.phoneId).remove(entry.pkgName, entry);
        // A separate listener is told first; the check keeps the entry's own listener from getting
        // onError twice, since notify tells it as well.
        if (listener != null && listener != entry.listener) {
            listener.onError(entry.toString());
        }
        notify(entry, false, entry.toString());
    }

    /** Asks the cloud phone's launcher to drop the icon of the first value, with the second as detail. */
    public static void removeIcon(String logo, String className) {
        try {
            // Sent over DeviceLink, not StreamPlayer.send; a JSON error is only logged.
            com.cylara.acsdk.adapter.DeviceLink.getInstance().send(new JSONObject()
                    .put("action", "_cp_removeIcon").put("logo", logo).put("className", className));
        } catch (Exception e) {
            Log.error("Upload", e.toString());
        }
    }

    /** Releases the uploads: ends the sockets and drops the pending uploads. */
    public static void release() {
        // Sockets are closed first, then pending is cleared; records and global listeners are
        // kept.
        com.zallevan.client.utils.upload.UploadConnections.closeAll();
        pending.clear();
    }

    /** Cancels the upload of fileName (its key) on every phone: its sending stops. */
    public static void cancel(String fileName, String type, IRequestListener listener) {
        boolean found = false;
        // The key is looked up in every phone's map, so the same key pending on several phones is
        // canceled on all of them.
        for (Map<String, UploadEntry> uploads : pending.values()) {
            UploadEntry entry = uploads.remove(fileName);
            if (entry != null) {
                found = true;
                com.cylara.lfts.FileTransfer transfer = transfers.get(entry.phoneId);
                // Only a started entry has data on the transfer to stop; an unstarted one is only
                // dropped from pending.
                if (entry.started && transfer != null) {
                    transfer.cancel(fileName);
                }
                entry.status = "canceled";
                notify(entry, false, entry.toString());
            }
        }
        if (listener != null) {
            // JSONObject.quote adds quotes and escapes the name; e.g. x.apk found on one phone
            // gives {"isSuccess":true,"fileName":"x.apk"}.
            String json = "{\"isSuccess\":" + found + ",\"fileName\":" + JSONObject.quote(fileName) + "}";
            if (found) listener.onSuccess(json); else listener.onError(json);
        }
    }

    public static void addGlobalListener(IRequestListener listener) {
        globalListeners.add(listener);
    }

    public static void removeGlobalListener(IRequestListener listener) {
        globalListeners.remove(listener);
    }

    /** The keys of the uploads in progress. */
    public static Set<String> getUploadingList() {
        Set<String> keys = new HashSet<>();
        for (Map<String, UploadEntry> uploads : pending.values()) {
            keys.addAll(uploads.keySet());
        }
        return keys;
    }

    /** Asks the cloud phone for the state of all its uploads. */
    public static void syncAllUpload(Bundle bundle) {
        com.zallevan.client.player.StreamPlayer.send("_cp_syncAllUpload", "userPhoneId", bundle.getString("userPhoneId"));
    }

    /** Asks the cloud phone to upload the given packages. */
    public static void reqUploadApp(String packageNames) {
        com.zallevan.client.player.StreamPlayer.send("_cp_reqUploadApp", "pkgs", packageNames);
    }

    /** Asks the cloud phone's launcher to change the icon of pkgName. */
    public static void modifyIcon(String pkgName, String logo, String className) {
        com.zallevan.client.player.StreamPlayer.send("_cp_modifyIcon", "pkgName", pkgName, "logo", logo, "className", className);
    }

    private static void notify(UploadEntry entry, boolean success, String json) {
        // The entry's listener is told before the global listeners; a null entry or a null
        // listener skips only this first step.
        if (entry != null && entry.listener != null) {
            if (success) entry.listener.onSuccess(json); else entry.listener.onError(json);
        }
        for (IRequestListener l : globalListeners) {
            if (success) l.onSuccess(json); else l.onError(json);
        }
    }
}
