package com.zallevan.client.utils.upload;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.trace.StreamSdkU;
import com.zallevan.client.utils.PackageInstallMessageUtils;
import com.cylara.acsdk.adapter.JniNative;
import com.cylara.utils.Log;
import com.cylara.utils.StreamSdkF;
import com.galravex.cloudphone.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

/**
 * Upload WebSocket client for one phoneId. It routes binary frames to the file-transfer object
 * registered under that phoneId and handles "installApk" results sent as JSON.
 */
public class UploadWsClient extends com.cylara.acsdk.transport.StreamSdkQ {

    public String phoneId;
    public Listener listener;

    // phoneId -> useOldCert
    public static Map<String, Boolean> oldCertMap;

    /**
     * The key is the phoneId, despite the parameter name. Returns false when the map was never
     * created or the phoneId has no entry.
     */
    public static boolean isUseOldCert(String topic) {
        if (null == oldCertMap) return false;
        Boolean value = oldCertMap.get(topic);
        return null == value ? false : value.booleanValue();
    }

    public static void setUseOldCert(String topic, boolean useOldCert) {
        if (null == oldCertMap) {
            oldCertMap = new HashMap<>();
        }
        oldCertMap.put(topic, useOldCert);
    }

    /**
     * Drops the map entirely, so every phoneId reads false until setUseOldCert recreates it.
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
     * Asks the server to delete the uploaded file under the same filename. A null root sends
     * nothing. A missing "filename" throws JSONException unchecked through sneakyThrow, so the
     * caller's try block skips whatever follows the call.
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
                StreamSdkQ(deleteFile);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Must run before connecting so the certificate chosen by this phoneId's flag is in place.
     * Failures are only printed and open() still connects.
     */
    private void openTLS() {
        try {
            boolean useOldCert = isUseOldCert(phoneId);
            Log.info("UploadWsClient", "== openTLS == useOldCert:" + useOldCert);
            // 设置 WebSocket SSL 连接
            StreamSdkQ(JniNative.getKeyStore(useOldCert), "<KEY_PASSWORD>");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void StreamSdkQ(int code, String reason) {
        super.StreamSdkQ(code, reason);
        Log.info("UploadWsClient", " ===onCloseImpl=== " + code + ", reason " + reason +
            ", usePhoneId " + phoneId);
        if (null != listener) {
            listener.onClosed(code + ":" +reason);
        }
    }

    /**
     * A certificate-path failure during the handshake flips this phoneId's flag. The next open()
     * then tries the other certificate; this handler does not reconnect by itself.
     */
    @Override
    public void StreamSdkQ(Exception e) {
        super.StreamSdkQ(e);
        if (e instanceof SSLHandshakeException &&
            e.getMessage().contains("CertPathValidatorException")) {
            // 证书校验失败时切换新旧证书
            boolean useOldCert = !isUseOldCert(phoneId);
            setUseOldCert(phoneId, useOldCert);
        }
    }

    @Override
    public void StreamSdkQ(ByteBuffer data) {
        try {
            // The method code is the first two bytes, big-endian. The absolute getShort leaves the
            // buffer position untouched for the transfer object.
            data.order(ByteOrder.BIG_ENDIAN);
            short method = data.getShort(0);
            if (com.cylara.lfts.StreamSdkW.StreamSdkQ(method)) {
                // The object is the one registered in the knock handler. If none exists yet, the
                // exception is caught and the frame is dropped.
                com.zallevan.client.utils.upload.StreamSdkW.StreamSdkI.get(phoneId).StreamSdkW(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void StreamSdkQ(JSONObject object) {
        super.StreamSdkQ(object);
        Log.info("UploadWsClient", " onMessageImpl = " + object);
        JSONObject result;
        StreamSdkE streamSdkE;
        try {
            String action = object.optString("action");
            // Only "installApk" is handled; other actions are ignored.
            switch (action) {
                case "installApk": {
                    String retcode = object.optString("result");
                    String pkgName = object.optString("pkgName");
                    result = new JSONObject();
                    streamSdkE = StreamSdkW.StreamSdkE(phoneId, pkgName);
                    if ("success".equals(retcode)) {
                        try {
                            if (null == streamSdkE) {
                                // With no pending entry, falls back to the stored JSON whose
                                // "pkgName" matches. Otherwise result stays an empty object.
                                for (String json : StreamSdkW.StreamSdkW()) {
                                    JSONObject jObj = new JSONObject(json);
                                    if (pkgName.equals(jObj.optString("pkgName"))) {
                                        result = jObj;
                                        break;
                                    }
                                }
                            } else {
                                result = streamSdkE.StreamSdkQ();
                            }
                            StreamSdkW.StreamSdkQ(
                                    pkgName,
                                    streamSdkE,
                                    result.toString()
                            );
                            // 安装成功的 App 就删除
                            deleteCloudCacheFile(object);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // These sit outside the inner try, so they run even when the lookup or the
                        // cache deletion failed.
                        StreamSdkW.StreamSdkQ(streamSdkE);
                        StreamSdkW.StreamSdkR(phoneId, pkgName);
                    } else if ("rejected".equals(retcode)) {
                        // On "rejected", result is still the empty object created above.
                        StreamSdkW.StreamSdkQ(
                                com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_install_app_failed),
                                pkgName,
                                result,
                                streamSdkE);
                    } else if ("fail".equals(retcode)) {
                        String stderr = object.optString("stderr");
                        // Some installers write the error only to stdout, so that is used when
                        // stderr is empty.
                        if (TextUtils.isEmpty(stderr)) {
                            stderr = object.optString("stdout");
                        }
                        String message = com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_install_app_fail);
                        // 错误码追加
                        String errorCode = PackageInstallMessageUtils.StreamSdkQ(stderr);
                        if (!TextUtils.isEmpty(errorCode)){
                            message +=errorCode ;
                        }
                        Log.info("UploadWsClient", String.format(" handleInstallFailed  , stdout is %s  , stderr is %s ", object.optString("stdout"), stderr));
                        // Only the error codes accepted here also delete the cloud copy; other
                        // failures keep it for a retry.
                        if (PackageInstallMessageUtils.StreamSdkW(errorCode)) {
                            Log.info("UploadWsClient", String.format(" deleteCloudCacheFile  , installFailedCode is %s  , root is %s ", errorCode, object));
                            // 安装出错的 apk 删除云端缓存文件
                            deleteCloudCacheFile(object);
                        }
                        StreamSdkW.StreamSdkQ(
                                message,
                                pkgName,
                                result,
                                streamSdkE);
                    }
                    // Runs after every retcode branch, including unrecognised ones.
                    StreamSdkW.StreamSdkQ(pkgName, streamSdkE, (streamSdkE == null ? result : streamSdkE.StreamSdkQ()).toString());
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
     * The sign input is "t&token&salt" in that order, e.g. t=1700000000000 gives
     * "1700000000000&<token>&<SIGN_SALT>". The server has to rebuild the same string. An empty
     * address returns false without connecting, though TLS has already been configured.
     */
    public boolean open(String wsAddress) {
        openTLS();
        Map<String, String> params = new HashMap<>();
        params.put("token", StreamSdkF.StreamSdkQ(10));
        params.put("t", System.currentTimeMillis() + "");
        String sign = String.format("%s&%s&%s", params.get("t"), params.get("token"), "<SIGN_SALT>");
        params.put("sign", com.cylara.utils.StreamSdkW.StreamSdkW(sign));
        if (!TextUtils.isEmpty(wsAddress)) {
            String url = String.format("wss://%s/setup/lfts", wsAddress);
            StreamSdkQ(url, params);
            Log.info("UploadWsClient", "wsclient open go ");
            return true;
        }else {
            Log.info("UploadWsClient", "wsclient open  wsAddress is null");

        }
        return false;
    }

    @Override
    public void StreamSdkW() {
        Log.info("UploadWsClient", "onKnockImpl ");
        com.cylara.lfts.StreamSdkW fileTransfer = new com.cylara.lfts.StreamSdkW(
                com.cylara.utils.StreamSdkQ.StreamSdkQ(), null, 1000L, 120000L) {
            @Override
            public void StreamSdkQ(String pkgName, String fileName, float progress,
                    float speed) {
                super.StreamSdkQ(pkgName, fileName, progress, speed);
                try {
                    StreamSdkE streamSDKE = (StreamSdkE) StreamSdkW.StreamSdkI(phoneId).get(pkgName);
                    if (null != streamSDKE) {
                        // Progress arrives as a fraction and is shown as a percentage, e.g. 0.42
                        // becomes 42.
                        StreamSdkW.StreamSdkQ(progress * 100, streamSDKE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean StreamSdkQ(ByteBuffer message) {
                try {
                    com.cylara.acsdk.transport.StreamSdkQ client = StreamSdkW.StreamSdkU_2.get(
                            phoneId);
                    if (null != client) {
                        client.StreamSdkW(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void StreamSdkQ(String pkgName, String filePath, String json) {
                super.StreamSdkQ(pkgName, filePath, json);
                try {
                    StreamSdkE streamSdkE = (StreamSdkE) StreamSdkW.StreamSdkI(phoneId).get(pkgName);
                    if (null != streamSdkE) {
                        StreamSdkW.StreamSdkQ(100.0F, streamSdkE);
                        // A plain file is done once the phone has it; an APK waits for its install.
                        if (streamSdkE.type != FileMimeType.APK) {
                            StreamSdkW.StreamSdkI(phoneId).remove(pkgName, streamSdkE);
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putAll(com.zallevan.client.launch.StreamSdkQ.StreamSdkW().StreamSdkE());
                    // Without a pending entry, the file path is reported in place of a package
                    // name.
                    bundle.putString("pkgName", streamSdkE == null ? filePath : streamSdkE.StreamSdkW);
                    StreamSdkU.StreamSdkQ().StreamSdkQ(bundle, bundle.getString("pkgName"), 0, "success", json);
                    Log.info("UploadWsClient", "onSuccess: " + pkgName + ", " + filePath + ", " + json + "," + com.zallevan.client.utils.upload.StreamSdkW.StreamSdkW().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void StreamSdkQ(String pkgName, String filePath, long totalSize, String message,
                    Exception e) {
                super.StreamSdkQ(pkgName, filePath, totalSize, message, e);
                Log.info("UploadWsClient", "onFailure: " + pkgName + ", " + filePath + ", " + totalSize + ", " + e);
                try {
                    StreamSdkE app = (StreamSdkE) StreamSdkW.StreamSdkI(phoneId).get(pkgName);
                    if (null != app) {
                        // 10001 is used both as the message prefix and as the trace code below, so
                        // keep the two in step.
                        String message1 = "[10001] " + com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_upload_app_failed);
                        StreamSdkW.StreamSdkQ(app, message1, app.StreamSdkU);
                        StreamSdkW.StreamSdkT(app.StreamSdkW, message1);
                        Bundle bundle = new Bundle();
                        bundle.putAll(com.zallevan.client.launch.StreamSdkQ.StreamSdkW().StreamSdkE());
                        bundle.putString("pkgName", app.StreamSdkW);
                        StreamSdkU.StreamSdkQ().StreamSdkQ(bundle, bundle.getString("pkgName"), 10001, "onFailure :: " + e.getMessage(), app.toString());
                        StreamSdkW.StreamSdkQ(app.StreamSdkW, app, app.StreamSdkQ().toString());
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        };
        StreamSdkW.StreamSdkI.put(phoneId, fileTransfer);
        if (null != listener) {
            listener.onReady();
        }
    }

    public static interface Listener {

        public void onReady();

        public void onClosed(String reason);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        throw (T) e;
    }
}
