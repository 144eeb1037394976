/*
 * Turns a file upload's HTTP status into the reply the request layer's HttpCallback expects, so an
 * upload ends through the same success and failure paths as an ordinary request.
 */
package app.trading.request;

import com.hy.trading.base.network.bean.ResponseBean;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.http.HttpCallback;

/**
 * Hands a FileUploadTask's outcome to the request's HttpCallback: a 2xx status as a successful
 * reply whose data is the url, any other as a failure.
 */
public class UploadCallback {
    public final RequestSender sender;
    public final String url;
    private final HttpCallback httpCallback;

    public UploadCallback(RequestSender sender, String url, HttpCallback httpCallback) {
        this.sender = sender;
        this.url = url;
        this.httpCallback = httpCallback;
    }

    /**
     * @param status HTTP status of the PUT, -1 when it was not sent
     */
    public void onComplete(int status) {
        // With no callback the outcome is dropped.
        if (httpCallback == null) {
            return;
        }
        // Integer division keeps the hundreds digit. 204 / 100 = 2 counts as success, while 302
        // gives 3 and -1 gives 0, both failures.
        if (status / 100 != 2) {
            httpCallback.onFailure(new IOException("upload status " + status));
            return;
        }
        try {
            // The reply mirrors a normal response body: code ResponseBean.SUCCESS with the
            // uploaded url as data. A JSONException while building it is reported as a failure
            // instead.
            httpCallback.onSuccess(new JSONObject().put("code", ResponseBean.SUCCESS).put("data", url).toString());
        } catch (JSONException e) {
            httpCallback.onFailure(e);
        }
    }
}
