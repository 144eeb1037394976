/*
 * Packs the app's logs into one file and uploads it in three chained steps: it asks the backend
 * for a pre-signed upload target, PUTs the file there with up to three attempts, then reports the
 * stored object key back to the backend. Each step runs on the shared ThreadPool and passes its
 * result on through IRequestListener callbacks, so uploadLogFile returns at once and the caller's
 * listener fires later from a worker thread. The same Bundle is passed through all three requests
 * and gains fields along the way. Every PUT goes through one shared OkHttp client with short
 * timeouts and no redirects or automatic retries.
 */
package com.zallevan.client.trace.logs;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.api.dispatch.HttpApiDispatch;
import com.cylara.utils.Log;
import com.cylara.utils.ThreadPool;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LogsObsUploader {

    /**
     * Shared by every PUT so connections are reused; the 6000 ms limit applies separately to
     * connecting, reading and writing.
     */
    public static final OkHttpClient uploadClient = createClient(6000);

    /**
     * Any throwable from packing the logs or starting the first request is printed and swallowed,
     * and in that case the callback receives neither onSuccess nor onError.
     */
    public static void uploadLogFile(Bundle params,
                                     IRequestListener callback) {

        try {
            File file = com.cylara.acsdk.helper.LogPacker.packLogs();

            // The suffix comes from the packed file's name: "logs.zip" gives "zip". A name with no
            // dot, or whose only dot is the first character as in ".zip", keeps the default "zip"
            // because suffixIndex must be greater than 0.
            String fileName = file.getName();
            String fileType = "zip";
            int suffixIndex = fileName.lastIndexOf('.');
            if (suffixIndex > 0) {
                fileType = fileName.substring(suffixIndex + 1);
            }

            // Copies pkgName into packName so the backend request carries both keys; if pkgName is
            // absent, packName is stored as null.
            params.putString("packName", params.getString("pkgName"));
            params.putString("fileSuffixName", fileType);

            // onSuccess here receives the "data" object of the backend reply as a JSON string, as
            // produced by requestUploadUrl.
            requestUploadUrl(params, new IRequestListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        if (!TextUtils.isEmpty(result)) {

                            final JSONObject jsonObject = new JSONObject(result);

                            // optString yields "" for a missing key; an empty signedUrl makes
                            // putFileToObs return false on every attempt, which ends in
                            // callback.onError("failed").
                            final String objectKey = jsonObject.optString("objectKey");
                            final String signedUrl = jsonObject.optString("signedUrl");
                            // optJSONObject returns null when "headers" is missing;
                            // headers.optString then throws, the catch below prints it, and
                            // neither callback method is called.
                            JSONObject headers = jsonObject.optJSONObject("headers");

                            Map<String, String> headerMap = new HashMap<>();
                            headerMap.put("Host", headers.optString("Host"));
                            headerMap.put("Content-Type", headers.optString("Content-Type"));

                            // The upload runs as a separate pool task, so the thread that
                            // delivered the signed URL is not held by network calls and sleeps.
                            ThreadPool.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    boolean isUpload = false;
                                    // With post-decrement, the body runs while the counter reads
                                    // 3, 2 and 1, giving at most three attempts.
                                    int uploadCount = 3;
                                    while (uploadCount-- > 0) {
                                        isUpload = uploadFileToObs(signedUrl, headerMap, file);
                                        Log.info("LogsObsUpload", " uploadFileToObs result " + isUpload);
                                        // The caller hears success as soon as the PUT succeeds,
                                        // before the record report below is sent; the report's
                                        // outcome is only logged.
                                        if (isUpload) {
                                            if (callback != null) {
                                                callback.onSuccess("success");
                                            }
                                            break;
                                        }
                                        // One-second pause between attempts; it also runs after
                                        // the third failed attempt, just before the loop ends. An
                                        // interrupt cuts the pause short, is printed, and the loop
                                        // carries on.
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (isUpload) {
                                        // The object key becomes filePath for the record report
                                        // and logType is set to 1; these keys stay on the caller's
                                        // Bundle afterwards.
                                        params.putString("filePath", objectKey);
                                        params.putInt("logType", 1);
                                        reportUploadRecord(params, new IRequestListener() {
                                            @Override
                                            public void onSuccess(String message) {
                                                Log.info("LogsObsUpload", "reportUploadLogRecord onSuccess " + message);
                                            }

                                            @Override
                                            public void onError(String errMsg) {
                                                Log.info("LogsObsUpload", "reportUploadLogRecord onError " + errMsg);
                                            }
                                        });
                                    } else {
                                        if (callback != null) {
                                            callback.onError("failed");
                                        }
                                    }
                                }
                            });
                        }

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onError(String errMsg) {

                    if (callback != null) {
                        callback.onError(errMsg);
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Hands the request to the pool and returns immediately. A non-empty reply with a "data"
     * object passes that object, serialized, to onSuccess; an empty reply, unparsable JSON or a
     * missing data object all end in onError("upload url is empty").
     */
    public static void requestUploadUrl(Bundle params, IRequestListener callback) {

        Log.info("LogsObsUpload", "getLogUploadObsUrl go ");
        ThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpApiDispatch.reqLogUploadObsUrl(params, new IRequestListener() {
                        @Override
                        public void onSuccess(String result) {
                            if (!TextUtils.isEmpty(result)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    JSONObject data = jsonObject.optJSONObject("data");

                                    if (callback != null && data != null) {
                                        callback.onSuccess(data.toString());
                                        // The return keeps the fallback onError below from also
                                        // firing after a success.
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (callback != null) {
                                callback.onError("upload url is empty");
                            }
                        }

                        @Override
                        public void onError(String errMsg) {

                            Log.info("LogsObsUpload", "onError result " + errMsg);
                            if (callback != null) {
                                callback.onError(errMsg);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError("upload happen exception");
                }
            }
        });
    }


    /**
     * Pass-through to putFileToObs; true only when the server answered 200.
     */
    public static boolean uploadFileToObs(String obsUrl, Map<String, String> headerMap, File file) {
        return putFileToObs(obsUrl, headerMap, file);
    }


    /**
     * Sends the upload record from a pool thread; an exception thrown while dispatching reaches
     * callback.onError with the exception's message.
     */
    public static void reportUploadRecord(Bundle params,
                                          IRequestListener callback) {

        Log.info("LogsObsUpload", "reportUploadLogRecord go ");
        ThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpApiDispatch.reqReortObsLogRecord(params, callback);
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                }
            }
        });
    }


    /**
     * 创建okHttp实例
     */
    public static OkHttpClient createClient(int timeoutMs) {

        // Redirects and connection retries are off and no response cache is used, so each
        // putFileToObs call makes exactly one request and the loop in uploadLogFile is the only
        // retry.
        return new OkHttpClient.Builder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .followRedirects(false)
                .retryOnConnectionFailure(false)
                .cache(null)
                .build();
    }

    /**
     * Returns true only for HTTP 200; any other status, an empty URL, a null file or an exception
     * gives false.
     */
    public static boolean putFileToObs(String obsUrl, Map<String, String> headerMap, File file) {

        if (TextUtils.isEmpty(obsUrl) || file == null) {
            Log.info("LogsObsUpload", " uploadObsTempUrl params is  null return ");
            return false;
        }

        try {

            // Default body type when headerMap has no content type. The match is case-insensitive,
            // so "content-type" also overrides it, and the header is still set on the request.
            // Example: headers Host=h and Content-Type=application/zip give a body typed
            // application/zip.
            String contentType = "text/plain";
            Request.Builder requestBuilder = new Request.Builder();
            if (headerMap != null) {
                for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                    if ("Content-Type".equalsIgnoreCase(entry.getKey())) {
                        contentType = entry.getValue();
                    }

                    requestBuilder.header(entry.getKey(), entry.getValue());
                }
            }
            Log.info("LogsObsUpload", "contentType " + contentType);
            Request request = requestBuilder.url(obsUrl).put(RequestBody.create(MediaType.parse(contentType), file)).build();

            Response response = uploadClient.newCall(request).execute();
            try {
                Log.info("LogsObsUpload", "status:" + response.code());
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    // The local file is deleted once the server has stored it, so a retry can
                    // still read it after a failed attempt.
                    file.delete();
                    return true;
                } else {
                    return false;
                }
            } finally {
                // Closing in finally releases the connection whichever branch returns.
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
