/*
 * Holds one upload's mutable state; UploadManager changes it as progress and results arrive and
 * sends it to listeners as JSON through toString.
 */
package com.zallevan.client.utils.upload;

import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.api.IRequestListener;

import org.json.JSONObject;

/**
 * One upload to a cloud phone: the package (or file key), its state and the caller's listener.
 */
public class UploadEntry {

    public String phoneId;
    /** Package name, or the file key of a plain file. */
    public String pkgName;
    public String filePath;
    public IRequestListener listener;
    public float progress;
    /**
     * UploadManager sets it to uploaded, installed, failed, installFailed or canceled as events
     * arrive.
     */
    public String status = "uploading";
    public String msg = "";
    /**
     * Set once the file is queued on the phone's transfer; it keeps the entry from being queued
     * twice and from being failed when the socket closes.
     */
    public boolean started;
    /** The kind of file; only an APK is installed once it arrived. */
    public FileMimeType type;

    public UploadEntry(String phoneId, String pkgName, String filePath, FileMimeType type, IRequestListener listener) {
        this.phoneId = phoneId;
        this.pkgName = pkgName;
        this.filePath = filePath;
        this.type = type;
        this.listener = listener;
    }

    public JSONObject toJson() {
        try {
            // type and started are not written; if a put throws, an empty object is returned
            // instead.
            return new JSONObject().put("phoneId", phoneId).put("pkgName", pkgName)
                    .put("filePath", filePath).put("progress", progress).put("status", status)
                    .put("msg", msg);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
