/*
 * Sends platform API calls through one shared OkHttp client. The public req methods pick a path
 * and go through dispatch, which can move the call onto the thread pool. The two log methods are
 * the exception: they call post directly. post merges the caller's bundle with fixed credential
 * and switch fields, signs the result and sends it. The init config and announcement wrappers
 * reshape the reply before their caller sees it.
 */
package com.zallevan.client.api.dispatch;

import android.os.Bundle;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.CloudShareApiType;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.request.cpc.HttpConfig;
import com.cylara.utils.Log;
import com.cylara.utils.Md5Utils;
import com.cylara.utils.ThreadPool;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The platform requests. Each one POSTs the bundle's values and the credentials of HttpConfig as
 * JSON to one path under the base URL, signed with md5("aid&t&ak"). A 200 answer whose "code" is
 * 0 reaches onSuccess, anything else onError as {"code", "msg"}.
 */
public final class HttpApiDispatch {

    private static final String TAG = "HttpApiDispatch";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client is shared by all calls so connections are pooled. A call waits at most 10 seconds
     * to connect and 10 seconds between reads.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public static void reqLogUploadObsUrl(Bundle params, IRequestListener listener) {
        // Calls post directly, so this blocks the caller's thread even when async requests are on.
        post("/log/obsUploadUrl", params, listener);
    }

    /**
     * Like the upload URL request, this skips dispatch and runs on the caller's thread.
     */
    public static void reqReortObsLogRecord(Bundle params, IRequestListener listener) {
        post("/log/record", params, listener);
    }

    /** Fetches the SDK's settings from the platform at init; a player type given there wins over the host's. */
    public static void reqSdkInitConfig() {
        // Sends no params and uses a listener that only parses. An error reply is dropped, leaving
        // serverPlayerType as it was.
        dispatch("/sdk/initConfig", null, new IRequestListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // optString gives "" when playerType is absent, which clears the override to
                    // null. A missing data object throws and is only logged.
                    String type = new JSONObject(result).getJSONObject("data").optString("playerType");
                    // valueOf throws for a name PlayerType lacks, such as "X"; that lands in the
                    // catch and leaves the old value in place.
                    com.zallevan.client.player.PlayerTypeHolder.serverPlayerType = type.isEmpty() ? null : com.zallevan.client.player.PlayerType.valueOf(type);
                } catch (Exception e) {
                    Log.error(TAG, "init config " + e);
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    public static void reqGetUserIdByPhoneNumber(Bundle params, IRequestListener listener) {
        dispatch("/user/idByPhone", params, listener);
    }

    public static void reqRegisterUserId(Bundle params, IRequestListener listener) {
        dispatch("/user/register", params, listener);
    }

    public static void reqSdkLatestFixVersion(Bundle params, IRequestListener listener) {
        dispatch("/sdk/latestFixVersion", params, listener);
    }

    public static void reqTempAuthToken(Bundle params, IRequestListener listener) {
        dispatch("/auth/tempToken", params, listener);
    }

    public static void reqRoomRightRefresh(Bundle params, IRequestListener listener) {
        dispatch("/room/rightRefresh", params, listener);
    }

    public static void reqRoomRightGrant(Bundle params, IRequestListener listener) {
        dispatch("/room/rightGrant", params, listener);
    }

    public static void reqCloudShareApi(CloudShareApiType type, Bundle params, IRequestListener listener) {
        dispatch(type.path, params, listener);
    }

    public static void reqDeviceList(Bundle params, IRequestListener listener) {
        dispatch("/device/list", params, listener);
    }

    public static void reqDeviceFreeze(Bundle params, IRequestListener listener) {
        dispatch("/device/freeze", params, listener);
    }

    public static void reqDeviceDistribute(Bundle params, IRequestListener listener) {
        dispatch("/device/distribute", params, listener);
    }

    public static void reqDeviceRenewal(Bundle params, IRequestListener listener) {
        dispatch("/device/renewal", params, listener);
    }

    public static void reqDeviceRecycle(Bundle params, IRequestListener listener) {
        dispatch("/device/recycle", params, listener);
    }

    public static void reqUserPhoneIp(Bundle params, IRequestListener listener) {
        dispatch("/device/userPhoneIp", params, listener);
    }

    public static void reqPollingGetCaptureScreenshotUrl(IRequestListener listener) {
        // Uses the bundle held by RequestHolder instead of taking params from the caller.
        dispatch("/screenshot/pollingUrl", com.zallevan.client.request.RequestHolder.getInstance().getBundle(), listener);
    }

    public static void reqCaptureScreenshot(Bundle params, IRequestListener listener) {
        dispatch("/screenshot/capture", params, listener);
    }

    public static void reqNotifyScreenshot(Bundle params, IRequestListener listener) {
        dispatch("/screenshot/notify", params, listener);
    }

    /** Queues for a cloud device; the answer's data holds the queue position and the device's link. */
    public static void reqQueueStart(Bundle params, IRequestListener listener) {
        dispatch("/queue/start", params, listener);
    }

    /** Hands on only the announcement itself, or "" when there is none. */
    public static void reqSystemAnnocument(Bundle params, IRequestListener listener) {
        dispatch("/system/announcement", params, new IRequestListener() {
            @Override
            public void onSuccess(String result) {
                // data stays null when the body is not JSON or has no data object.
                JSONObject data = null;
                try {
                    data = new JSONObject(result).optJSONObject("data");
                } catch (Exception e) {
                    Log.error(TAG, "announcement " + e);
                }
                // Empty or missing data becomes "". Any other data object is passed on as its own
                // JSON text, not the whole reply.
                listener.onSuccess(data == null || data.length() == 0 ? "" : data.toString());
            }

            @Override
            public void onError(String error) {
                // Errors pass through unchanged.
                listener.onError(error);
            }
        });
    }

    /** Runs the request on a background thread when async requests are on, else on this one. */
    static void dispatch(String path, Bundle params, IRequestListener listener) {
        // The switch is read on each call, so changing it affects only later requests. In async
        // mode the caller returns before the listener fires, and the listener runs on a pool
        // thread.
        if (CloudAppClientInternal.ApiSwitches.asyncRequest) {
            ThreadPool.getInstance().submit(() -> post(path, params, listener));
        } else {
            post(path, params, listener);
        }
    }

    /** Sends one request and hands the whole answer body to the listener. */
    static void post(String path, Bundle params, IRequestListener listener) {
        String body;
        int code;
        try {
            String base = HttpConfig.baseUrl();
            // A missing base URL is thrown into the catch below, so the listener gets an error
            // with code -1.
            if (base == null) {
                throw new IllegalStateException("no httpDomainName");
            }
            JSONObject json = new JSONObject();
            if (params != null) {
                // Null values are skipped. The rest go through JSONObject.wrap, which turns
                // collections, arrays and maps into their JSON types.
                for (String key : params.keySet()) {
                    if (params.get(key) != null) {
                        json.put(key, JSONObject.wrap(params.get(key)));
                    }
                }
            }
            // One millisecond timestamp feeds both the t field and the signature. With aid "a1", t
            // "123" and ak "k", the sign is md5("a1&123&k").
            String t = String.valueOf(System.currentTimeMillis());
            // These fixed fields are put after the bundle's, so a bundle key with the same name,
            // such as aid or t, is overwritten. ak itself is not sent, only the signature made
            // from it.
            json.put("aid", HttpConfig.aid).put("userToken", HttpConfig.userToken)
                    .put("projectId", HttpConfig.projectId).put("memberId", HttpConfig.memberId)
                    .put("apiVersion", HttpConfig.apiVersion).put("mobilePhoneUid", HttpConfig.mobilePhoneUid)
                    .put("env", HttpConfig.env.name())
                    .put("appEnv", String.valueOf(com.zallevan.client.request.RequestHolder.env)).put("isBusiness", HttpConfig.isBusiness)
                    .put("channel", CloudAppClient.getChannel()).put("subChannel", CloudAppClient.getSubChannel())
                    .put("grayTest", CloudAppClient.sServerGrayTest)
                    .put("cpcApi", CloudAppClientInternal.ApiSwitches.cpcApi)
                    .put("poolApi", CloudAppClientInternal.ApiSwitches.poolApi)
                    .put("clientTokenApi", CloudAppClientInternal.ApiSwitches.clientTokenApi).put("t", t)
                    .put("sign", Md5Utils.md5(HttpConfig.aid + "&" + t + "&" + HttpConfig.ak));
            Request request = new Request.Builder().url(base + path)
                    .post(RequestBody.create(json.toString(), JSON)).build();
            // try-with-resources closes the response, releasing its connection, even when reading
            // or parsing the body throws.
            try (Response response = client.newCall(request).execute()) {
                // An absent body reads as "". For a 200 reply that then fails JSON parsing below
                // and ends in the catch.
                body = response.body() == null ? "" : response.body().string();
                // A 200 reply is judged by its JSON code, which defaults to -1 when absent. Any
                // other status becomes the code itself, so HTTP 500 gives code 500 and goes to
                // onError.
                code = response.code() == 200 ? new JSONObject(body).optInt("code", -1) : response.code();
            }
        } catch (Exception e) {
            // Network failures, timeouts, a missing base URL and a non-JSON 200 body all end here.
            // They report code -1 with the exception message, or "null" when there is none.
            Log.error(TAG, path + " failed " + e);
            if (listener != null) {
                listener.onError(error(-1, String.valueOf(e.getMessage())));
            }
            return;
        }
        // The whole body is logged before the listener is checked, even when no listener is set.
        Log.info(TAG, path + " -> " + body);
        if (listener == null) {
            return;
        }
        // A reply such as {"code":0,"data":{}} reaches onSuccess whole, not just its data.
        if (code == 0) {
            listener.onSuccess(body);
        } else {
            // A body that starts like JSON is passed on as it is. Anything else, such as an HTML
            // page for a 502, is wrapped as {"code":502,"msg":body}.
            listener.onError(body.startsWith("{") ? body : error(code, body));
        }
    }

    public static String error(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).toString();
        } catch (Exception e) {
            // If building the JSON fails, only the code is kept, such as {"code":-1}.
            return "{\"code\":" + code + "}";
        }
    }
}
