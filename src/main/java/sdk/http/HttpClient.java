/*
 * A Builder sets timeouts, retry and default headers once. enqueue builds an OkHttp request from
 * an HttpRequest's url, query params, headers and body, then runs it on OkHttp's threads. Through
 * deliver, it posts exactly one onSuccess or onFailure to the main looper. put is the blocking
 * path for raw file uploads.
 */
package sdk.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends {@link HttpRequest}s through OkHttp and hands each reply to its {@link HttpCallback} on
 * the main thread.
 */
public class HttpClient {
    /**
     * One main-looper handler, shared by all clients, for delivering replies.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final OkHttpClient okHttp;
    private final Map<String, String> headers;

    public HttpClient(Builder builder) {
        OkHttpClient.Builder b = new OkHttpClient.Builder().retryOnConnectionFailure(builder.retryOnFailure);
        // A timeout of 0 or below leaves OkHttp's own default in place.
        if (builder.connectTimeout > 0) {
            b.connectTimeout(builder.connectTimeout, TimeUnit.MILLISECONDS);
        }
        if (builder.writeTimeout > 0) {
            b.writeTimeout(builder.writeTimeout, TimeUnit.MILLISECONDS);
        }
        okHttp = b.build();
        // Keeps the builder's map itself rather than a copy; null becomes an empty map so
        // addHeaders can iterate it.
        headers = builder.headers == null ? new HashMap<>() : builder.headers;
    }

    /**
     * Sends the request in the background; a null callback drops the reply.
     */
    public void enqueue(HttpRequest request, HttpCallback callback) {
        // HttpUrl.get throws IllegalArgumentException on the caller's thread for a malformed url,
        // before anything is sent.
        HttpUrl.Builder url = HttpUrl.get(request.url).newBuilder();
        if (request.queryParams != null) {
            for (Map.Entry<String, Object> e : request.queryParams.entrySet()) {
                // These are added after any query already in the url and are encoded by OkHttp; a
                // null value is sent as the text null.
                url.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        Request.Builder r = new Request.Builder().url(url.build());
        // Client headers go first, then the request's. header replaces, so a request's X-Env: prod
        // wins over a client default of X-Env: gray.
        addHeaders(r, headers);
        addHeaders(r, request.headers);
        RequestBody body = request.body == null ? null : request.body.toRequestBody();
        // OkHttp rejects a GET with a body, or a POST without one, here, throwing on the caller's
        // thread.
        r.method(request.method, body);
        okHttp.newCall(r.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response on every path.
                try (Response res = response) {
                    String text = res.body().string();
                    // The body is read even for a non-2xx reply, but then only onFailure fires,
                    // with "HTTP 404" for a 404, and the text is dropped.
                    deliver(callback, text, res.isSuccessful() ? null : new IOException("HTTP " + res.code()));
                } catch (IOException e) {
                    deliver(callback, null, e);
                }
            }
        });
    }

    /**
     * PUTs the file's bytes to the url, blocking.
     *
     * @return the HTTP status
     */
    public int put(String url, File file) throws IOException {
        // Sends no content type. A non-2xx status is returned rather than thrown, and the call
        // must run off the main thread.
        Request request = new Request.Builder().url(url).put(RequestBody.create(file, null)).build();
        try (Response res = okHttp.newCall(request).execute()) {
            return res.code();
        }
    }

    private static void addHeaders(Request.Builder r, Map<String, String> headers) {
        for (Map.Entry<String, String> e : headers.entrySet()) {
            // Null values are skipped, so they neither add nor clear a header.
            if (e.getValue() != null) {
                r.header(e.getKey(), e.getValue());
            }
        }
    }

    private static void deliver(HttpCallback callback, String body, Exception error) {
        // Without a callback nothing is posted, so the reply is read and then discarded.
        if (callback == null) {
            return;
        }
        // Always posted, even when already on the main thread, so the hook runs in a later
        // main-looper turn.
        MAIN.post(() -> {
            if (error == null) {
                callback.onSuccess(body);
            } else {
                callback.onFailure(error);
            }
        });
    }

    public static class Builder {
        /** 毫秒 */
        public long connectTimeout;
        /** 毫秒 */
        public long writeTimeout;
        public Map<String, String> headers;
        public boolean retryOnFailure = true;
    }
}
