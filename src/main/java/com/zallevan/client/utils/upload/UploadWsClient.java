/*
 * Manages one phone's upload WebSocket: open() picks a TLS keystore from a per-phone flag and
 * connects with a signed query, and a certificate-path handshake failure flips that flag for the
 * next attempt. When the server knocks, onKnockImpl builds a FileTransfer, stores it in
 * UploadManager.transfers under phoneId and then calls listener.onReady(). Binary frames are
 * routed to that stored transfer, so they are handled only after the knock. JSON "installApk"
 * results update UploadManager entries and records, and can ask the server to delete its cached
 * copy of the file.
 */
package com.zallevan.client.utils.upload;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.trace.UploadTracer;
import com.zallevan.client.utils.PackageInstallMessageUtils;
import com.cylara.acsdk.adapter.JniNative;
import com.cylara.utils.Log;
import com.cylara.utils.StringUtils;
import com.galravex.cloudphone.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

public class UploadWsClient extends com.cylara.acsdk.transport.BaseWsClient {

    public String phoneId;
    public Listener listener;

    // phoneId -> useOldCert
    public static Map<String, Boolean> oldCertMap;

    /**
     * Returns false when the map was never created or the phoneId has no entry.
     */
    public static boolean isUseOldCert(String phoneId) {
        if (null == oldCertMap) return false;
        Boolean value = oldCertMap.get(phoneId);
        // The null check keeps a missing entry from being unboxed into a NullPointerException.
        return null == value ? false : value.booleanValue();
    }

    /**
     * Creates the map on first use; a later call for the same phoneId overwrites the earlier flag.
     */
    public static void setUseOldCert(String phoneId, boolean useOldCert) {
        if (null == oldCertMap) {
            oldCertMap = new HashMap<>();
        }
        oldCertMap.put(phoneId, useOldCert);
    }

    /**
     * Setting the map to null makes isUseOldCert return false for every phone until setUseOldCert
     * runs again.
     */
    public static void clearUseOldCert() {
        if (null == oldCertMap) return;
        oldCertMap.clear();
        oldCertMap = null;
    }

    public UploadWsClient(String uri, String phoneId, Listener listener) {
        super(uri);
        this.phoneId = phoneId;
        this.listener = listener;
    }

    /**
     * Echoes the server message's "filename" back in a "deleteFile" action on this same socket; a
     * null root sends nothing.
     */
    private void deleteCloudCacheFile(JSONObject root) {
        try {
            if (null != root) {
                String filename = root.getString("filename");
                String deleteFile = new JSONObject()
                    .put("action", "deleteFile")
                    .put("filename", filename)
                    .toString();
                Log.info("UploadWsClient", "deleteCloudCacheFile " + deleteFile);
                send(deleteFile);
            }
        } catch (Throwable e) {
            // getString throws a checked JSONException when "filename" is absent, and sneakyThrow
            // rethrows it unchecked, so it reaches the caller's catch block.
            throw sneakyThrow(e);
        }
    }

    private void openTLS() {
        try {
            // The keystore is chosen per phone, and onErrorImpl flips this same flag after a
            // certificate failure.
            boolean useOldCert = isUseOldCert(phoneId);
            Log.info("UploadWsClient", "== openTLS == useOldCert:" + useOldCert);
            // 设置 WebSocket SSL 连接
            setupTls(JniNative.getKeyStore(useOldCert), "<KEY_PASSWORD>");
        } catch (Exception e) {
            // Errors are only printed, so open() still goes on to connect.
            e.printStackTrace();
        }
    }

    @Override
    public void onCloseImpl(int code, String reason) {
        super.onCloseImpl(code, reason);
        Log.info("UploadWsClient", " ===onCloseImpl=== " + code + ", reason " + reason +
            ", usePhoneId " + phoneId);
        if (null != listener) {
            // Listener receives code and reason joined by a colon, e.g. 1000 and "bye" give
            // "1000:bye".
            listener.onClosed(code + ":" +reason);
        }
    }

    @Override
    public void onErrorImpl(Exception e) {
        super.onErrorImpl(e);
        // Only a handshake failure whose message mentions CertPathValidatorException toggles the
        // flag, e.g. false becomes true, so the next open() tries the other keystore.
        if (e instanceof SSLHandshakeException &&
            e.getMessage().contains("CertPathValidatorException")) {
            // 证书校验失败时切换新旧证书
            boolean useOldCert = !isUseOldCert(phoneId);
            setUseOldCert(phoneId, useOldCert);
        }
    }

    @Override
    public void onMessageImpl(ByteBuffer data) {
        try {
            // Frames are read as big-endian; getShort(0) is an absolute read, so the position is
            // not moved and onFrame gets the whole frame including the method field.
            data.order(ByteOrder.BIG_ENDIAN);
            short method = data.getShort(0);
            if (com.cylara.lfts.FileTransfer.isTransferMethod(method)) {
                // Needs the transfer that onKnockImpl registered; frames whose method is not a
                // transfer method are ignored.
                com.zallevan.client.utils.upload.UploadManager.transfers.get(phoneId).onFrame(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageImpl(JSONObject object) {
        super.onMessageImpl(object);
        Log.info("UploadWsClient", " onMessageImpl = " + object);
        JSONObject result;
        UploadEntry uploadEntry;
        try {
            // optString gives "" for a missing action, which falls to default, so only
            // "installApk" is handled.
            String action = object.optString("action");
            switch (action) {
                case "installApk": {
                    String retcode = object.optString("result");
                    String pkgName = object.optString("pkgName");
                    result = new JSONObject();
                    // Null when UploadManager holds no entry for this phone and package.
                    uploadEntry = UploadManager.getEntry(phoneId, pkgName);
                    if ("success".equals(retcode)) {
                        try {
                            // Falls back to the first saved record whose "pkgName" matches; if
                            // none matches, result stays an empty object.
                            if (null == uploadEntry) {
                                for (String json : UploadManager.getRecords()) {
                                    JSONObject jObj = new JSONObject(json);
                                    if (pkgName.equals(jObj.optString("pkgName"))) {
                                        result = jObj;
                                        break;
                                    }
                                }
                            } else {
                                result = uploadEntry.toJson();
                            }
                            UploadManager.saveRecord(
                                    pkgName,
                                    uploadEntry,
                                    result.toString()
                            );
                            // 安装成功的 App 就删除
                            deleteCloudCacheFile(object);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after the inner try, so the entry is reported installed and removed
                        // even if saving or the delete request failed.
                        UploadManager.onInstalled(uploadEntry);
                        UploadManager.remove(phoneId, pkgName);
                    } else if ("rejected".equals(retcode)) {
                        // A rejection reports the generic failure text with an empty result and
                        // keeps the cloud cache file.
                        UploadManager.onInstallFailed(
                                com.cylara.utils.ContextHolder.getContext().getString(R.string.streamsdk_ui_install_app_failed),
                                pkgName,
                                result,
                                uploadEntry);
                    } else if ("fail".equals(retcode)) {
                        String stderr = object.optString("stderr");
                        if (TextUtils.isEmpty(stderr)) {
                            // stdout stands in when stderr is empty.
                            stderr = object.optString("stdout");
                        }
                        String message = com.cylara.utils.ContextHolder.getContext().getString(R.string.streamsdk_ui_install_app_fail);
                        // 错误码追加
                        String errorCode = PackageInstallMessageUtils.getErrorCode(stderr);
                        if (!TextUtils.isEmpty(errorCode)){
                            // The code is appended straight after the message text, with no
                            // separator.
                            message +=errorCode ;
                        }
                        Log.info("UploadWsClient", String.format(" handleInstallFailed  , stdout is %s  , stderr is %s ", object.optString("stdout"), stderr));
                        // Only permanent failures delete the cloud copy; other failures leave it
                        // in place.
                        if (PackageInstallMessageUtils.isPermanentFailure(errorCode)) {
                            Log.info("UploadWsClient", String.format(" deleteCloudCacheFile  , installFailedCode is %s  , root is %s ", errorCode, object));
                            // 安装出错的 apk 删除云端缓存文件
                            deleteCloudCacheFile(object);
                        }
                        UploadManager.onInstallFailed(
                                message,
                                pkgName,
                                result,
                                uploadEntry);
                    }
                    // Runs for every installApk result, including an unrecognised one, so a
                    // success is saved a second time after the entry was removed; the entry's own
                    // JSON is preferred over result.
                    UploadManager.saveRecord(pkgName, uploadEntry, (uploadEntry == null ? result : uploadEntry.toJson()).toString());
                }
                break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only for an empty address; true means the connect was started, not that it
     * succeeded.
     */
    public boolean open(String wsAddress) {
        // Must come before connect so the socket uses the keystore chosen for this phone.
        openTLS();
        Map<String, String> params = new HashMap<>();
        // The sign is md5 of "t&token&" plus the fixed salt string, e.g. t 1700000000000 and a
        // 10-character token give md5("1700000000000&<token>&" + salt).
        params.put("token", StringUtils.randomToken(10));
        params.put("t", System.currentTimeMillis() + "");
        String sign = String.format("%s&%s&%s", params.get("t"), params.get("token"), "<SIGN_SALT>");
        params.put("sign", com.cylara.utils.Md5Utils.md5(sign));
        if (!TextUtils.isEmpty(wsAddress)) {
            String url = String.format("wss://%s/setup/lfts", wsAddress);
            connect(url, params);
            Log.info("UploadWsClient", "wsclient open go ");
            return true;
        }else {
            Log.info("UploadWsClient", "wsclient open  wsAddress is null");

        }
        return false;
    }

    @Override
    public void onKnockImpl() {
        Log.info("UploadWsClient", "onKnockImpl ");
        com.cylara.lfts.FileTransfer fileTransfer = new com.cylara.lfts.FileTransfer(
                com.cylara.utils.ContextHolder.getContext(), null, 1000L, 120000L) {
            @Override
            public void onProgress(String pkgName, String fileName, float progress,
                    float speed) {
                super.onProgress(pkgName, fileName, progress, speed);
                try {
                    UploadEntry uploadEntry = UploadManager.getPending(phoneId).get(pkgName);
                    if (null != uploadEntry) {
                        // Progress arrives as a fraction and is scaled to a percentage, e.g. 0.42
                        // becomes 42.
                        UploadManager.onProgress(progress * 100, uploadEntry);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean sendFrame(ByteBuffer message) {
                try {
                    // Sends through the client registered in UploadManager.clients for this phone;
                    // true is returned even when no client is found or sending throws.
                    com.cylara.acsdk.transport.BaseWsClient client = UploadManager.clients.get(
                            phoneId);
                    if (null != client) {
                        client.send(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onSuccess(String pkgName, String filePath, String json) {
                super.onSuccess(pkgName, filePath, json);
                try {
                    UploadEntry uploadEntry = UploadManager.getPending(phoneId).get(pkgName);
                    if (null != uploadEntry) {
                        // Forces completion to 100 regardless of the last progress value.
                        UploadManager.onProgress(100.0F, uploadEntry);
                        // A plain file is done once the phone has it; an APK waits for its install.
                        if (uploadEntry.type != FileMimeType.APK) {
                            // The two-argument remove deletes the mapping only if it still points
                            // to this same entry.
                            UploadManager.getPending(phoneId).remove(pkgName, uploadEntry);
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putAll(com.zallevan.client.launch.PlayerLauncher.getInstance().getLaunchBundle());
                    // With no pending entry, the trace is keyed by the file path instead of the
                    // package name.
                    bundle.putString("pkgName", uploadEntry == null ? filePath : uploadEntry.pkgName);
                    UploadTracer.getInstance().trace(bundle, bundle.getString("pkgName"), 0, "success", json);
                    Log.info("UploadWsClient", "onSuccess: " + pkgName + ", " + filePath + ", " + json + "," + com.zallevan.client.utils.upload.UploadManager.getRecords().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String pkgName, String filePath, long totalSize, String message,
                    Exception e) {
                super.onFailure(pkgName, filePath, totalSize, message, e);
                Log.info("UploadWsClient", "onFailure: " + pkgName + ", " + filePath + ", " + totalSize + ", " + e);
                try {
                    UploadEntry app = UploadManager.getPending(phoneId).get(pkgName);
                    if (null != app) {
                        // 10001 is used both as the message prefix and as the trace code below.
                        String message1 = "[10001] " + com.cylara.utils.ContextHolder.getContext().getString(R.string.streamsdk_ui_upload_app_failed);
                        UploadManager.onUploadFailed(app, message1, app.listener);
                        UploadManager.removeIcon(app.pkgName, message1);
                        Bundle bundle = new Bundle();
                        bundle.putAll(com.zallevan.client.launch.PlayerLauncher.getInstance().getLaunchBundle());
                        bundle.putString("pkgName", app.pkgName);
                        UploadTracer.getInstance().trace(bundle, bundle.getString("pkgName"), 10001, "onFailure :: " + e.getMessage(), app.toString());
                        // Saves the failed entry so its state remains in the records.
                        UploadManager.saveRecord(app.pkgName, app, app.toJson().toString());
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        };
        // Registered before onReady, so the listener can start uploads that route frames through
        // this transfer.
        UploadManager.transfers.put(phoneId, fileTransfer);
        if (null != listener) {
            listener.onReady();
        }
    }

    /**
     * onReady follows a knock; onClosed receives the "code:reason" string built in onCloseImpl.
     */
    public static interface Listener {

        public void onReady();

        public void onClosed(String reason);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        throw (T) e;
    }
}
