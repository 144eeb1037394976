/*
 * Sends signed API requests for a subclass that supplies baseUrl and path. Each send method first
 * writes a Unix-seconds timestamp into the caller's map. Most of them then sign and encrypt the
 * map through the shared RequestSender before enqueuing it with the common headers. Replies pass
 * through createCallback, which parses the JSON envelope. A code equal to ResponseBean.SUCCESS
 * hands the data to the ResultCallback, and any other code hands over the whole ResponseBean.
 * Transport failures become code -1 and parse failures code -2, both through reportError.
 */
package app.trading.request;

import android.text.TextUtils;

import com.hy.trading.base.network.bean.ResponseBean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sdk.http.FieldsBody;
import sdk.http.HttpBody;
import sdk.http.HttpCallback;
import sdk.http.HttpRequest;
import sdk.http.callback.TypedCallback;
import sdk.trade.core.net.util.AppConfig;
import sdk.trade.core.net.util.AppKeys;
import sdk.trade.core.net.util.FileUploadTask;
import sdk.trade.core.net.util.SignUtil;
import upload.AliYunUploader;

public abstract class BaseRequest {

    /**
     * 请求类
     */
    public final RequestSender sender = new RequestSender();
    /**
     * 结果回调
     */
    public ResultCallback callback;

    /**
     * 创建回调
     *
     * @return 回调
     */
    public final HttpCallback createCallback() {
        // With no ResultCallback there is nothing to notify, so the caller passes a null
        // HttpCallback on to the client.
        if (callback == null) {
            return null;
        }
        return new HttpCallback() {
            @Override
            public void onSuccess(String body) {
                ResponseBean<Object> resp = new ResponseBean<>();
                try {
                    JSONObject json = new JSONObject(body);
                    // getInt throws if code is missing or not numeric, which leads to the -2
                    // report; msg and data use opt calls, so a missing msg or data is accepted.
                    resp.setCode(json.getInt("code"));
                    resp.setMsg(json.optString("msg"));
                    resp.setData(json.opt("data"));
                } catch (Exception e) {
                    // A body that is not a JSON object with an integer code never reaches the
                    // success or defeat branches.
                    reportError(BaseRequest.this, -2);
                    return;
                }
                if (resp.getCode() == ResponseBean.SUCCESS) {
                    callback.onRequestSuccess(resp.getData());
                } else {
                    callback.onRequestDefeat(resp);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Network-level failure is reported as code -1.
                reportError(BaseRequest.this, -1);
            }
        };
    }

    /**
     * 请求头
     *
     * @return 请求头
     */
    public final Map<String, String> headers() {

        Map<String, String> map = new HashMap<>();

        map.put("X-AppId", AppKeys.appId);
        map.put("X-ToKen", AppConfig.token);
        map.put("X-PTJYH-SDK-Version", "1.5.7");

        // The flag is boxed, and null counts as false, so X-Env is "gray" only when grayEnv is
        // explicitly true and is an empty string otherwise.
        Boolean gray = AppConfig.grayEnv;
        String env = gray != null && gray ? "gray" : "";

        map.put("X-Env", env);

        return map;
    }

    /**
     * 地址
     *
     * @return 请求地址
     */
    public final String fullUrl() {
        // No separator is inserted between the two parts, so one of them must carry the slash.
        return baseUrl() + path();
    }

    /**
     * baseUrl url
     *
     * @return 请求地址
     */
    public abstract String baseUrl();

    /**
     * 请求路径
     *
     * @return url
     */
    public abstract String path();

    /**
     * post请求  已签名加密
     *
     * @param params 参数
     */
    public void post(Map<String, Object> params) {
        // An empty path means no endpoint: the request is dropped silently and no callback fires.
        if (TextUtils.isEmpty(path())) {
            return;
        }

        // The caller's map is changed in place: the timestamp is added here and the sign field is
        // added inside RequestSender.sign.
        params.put("timestamp", System.currentTimeMillis() / 1000);
        // The returned map holds only rsa_params, so none of the original keys travel in clear.
        Map<String, Object> p = sender.sign(params);

        sender.post(fullUrl(), createCallback(), p, headers());
    }

    public String filterUrl(String url) {
        return url;
    }

    /**
     * post请求  仅签名
     *
     * @param params 参数
     */
    public void postSigned(Map<String, Object> params) {
        // Unlike post, this signs but does not encrypt: the sign field goes into the same map, and
        // that map becomes the body.
        if (TextUtils.isEmpty(path())) {
            return;
        }

        params.put("timestamp", System.currentTimeMillis() / 1000);
        if (!params.isEmpty()) {
            try {
                // A signing failure is only printed, so the request is still sent without a sign
                // field.
                params.put("sign", SignUtil.sign(SignUtil.joinParams(params), AppKeys.signKey));
                new JSONObject(params).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        sender.post(fullUrl(), createCallback(), params, headers());
    }

    /**
     * put请求
     *
     * @param params 参数
     */
    public void put(Map<String, Object> params) {
        if (TextUtils.isEmpty(path())) {
            return;
        }

        params.put("timestamp", System.currentTimeMillis() / 1000);
        Map<String, Object> p = sender.sign(params);

        // Same signing as post, but RequestSender.put sends the map as a FieldsBody.
        sender.put(fullUrl(), createCallback(), p, headers());
    }

    /**
     * get请求
     *
     * @param params 参数
     */
    public void get(Map<String, Object> params) {
        if (TextUtils.isEmpty(path())) {
            return;
        }

        params.put("timestamp", System.currentTimeMillis() / 1000);
        Map<String, Object> p = sender.sign(params);

        // The encrypted map, here holding only rsa_params, is sent as query parameters.
        sender.get(fullUrl(), createCallback(), p, headers());

    }

    /**
     * post请求  已签名加密
     *
     * @param params 参数
     */
    public void postForm(Map<String, Object> params) {
        if (TextUtils.isEmpty(path())) {
            return;
        }

        params.put("timestamp", System.currentTimeMillis() / 1000);
        // The signing matches post, but the body is built here as a FieldsBody instead of the
        // ParamsBody that RequestSender.post uses.
        Map<String, Object> p = sender.sign(params);

        String url = fullUrl();
        HttpCallback httpCallback = createCallback();
        Map<String, String> headers = headers();
        if (!TextUtils.isEmpty(url)) {
            // The static client is created lazily, so init must run before RequestSender.client is
            // used.
            RequestSender.init();
            HttpBody formBody = new FieldsBody.Builder().params(p).build();
            HttpRequest.Builder builder = new HttpRequest.Builder();
            builder.url = url;
            builder.headers(headers);
            builder.method = "POST";
            builder.body = formBody;
            HttpRequest request = new HttpRequest(builder);
            RequestSender.client.enqueue(request, httpCallback);
        }
    }

    /**
     * 上传文件
     */
    public void upload(File file) {

        // This object must be an AliYunUploader with a non-empty signedUrl; otherwise nothing is
        // uploaded.
        if (TextUtils.isEmpty(((AliYunUploader) this).signedUrl)) {
            return;
        }
        String url = fullUrl();
        HttpCallback httpCallback = createCallback();
        if (!TextUtils.isEmpty(url) && file != null) {
            RequestSender.init();
            try {
                // The upload runs as a FileUploadTask whose UploadCallback holds the sender, URL
                // and HTTP callback; an exception while starting it is only printed.
                new FileUploadTask(new UploadCallback(sender, url, httpCallback)).execute(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both methods throw a NullPointerException unless overridden, so a subclass must override
     * each one that a response can reach.
     */
    public static class ResultCallback<T> extends TypedCallback<T> {
        public void onRequestSuccess(T data) {
            throw null;
        }

        public void onRequestDefeat(ResponseBean resp) {
            throw null;
        }
    }

    /**
     * Builds a synthetic ResponseBean: code -1 gets the request-failed text, -2 the data-error
     * text, and any other code an empty message. It is delivered through onRequestDefeat only when
     * a callback is set.
     */
    public static void reportError(BaseRequest sdkRequest, int code) {
        // 请求错误
        if (sdkRequest.callback != null) {
            ResponseBean resp = new ResponseBean<>();
            resp.setCode(code);
            String msg = "";
            if (code == -1) {
                msg = "请求失败";
            } else if (code == -2) {
                msg = "数据异常";
            }
            resp.setMsg(msg);
            sdkRequest.callback.onRequestDefeat(resp);
        }
    }
}
