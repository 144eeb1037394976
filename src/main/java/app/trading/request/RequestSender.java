/*
 * Sends HTTP requests through one lazily built, process-wide HttpClient and signs and encrypts
 * parameter maps. Each send method drops the request when the URL is empty, then calls init so the
 * static client exists. POST sends a ParamsBody, PUT sends a FieldsBody, and GET sends the map as
 * query parameters. sign adds a sign field, serializes the map to JSON, RSA-encrypts it and
 * returns a fresh map holding only rsa_params.
 */
package app.trading.request;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import sdk.http.FieldsBody;
import sdk.http.HttpBody;
import sdk.http.HttpCallback;
import sdk.http.HttpClient;
import sdk.http.HttpRequest;
import sdk.http.ParamsBody;
import sdk.trade.core.net.util.AppKeys;
import sdk.trade.core.net.util.CommonUtils;
import sdk.trade.core.net.util.RsaEncryptor;
import sdk.trade.core.net.util.SignUtil;

public class RequestSender {
    /**
     * HTTP 客户端
     */
    public static HttpClient client;

    /**
     * 是否初始化
     */
    public static boolean initialized;

    /**
     * 初始化
     */
    public static void init() {
        // 初始化值为 true ,则返回
        if (initialized) {
            return;
        }

        HttpClient.Builder builder = new HttpClient.Builder();
        // Connect and write timeouts are both 30 seconds; no read timeout is set here.
        builder.connectTimeout = CommonUtils.checkDuration(30, TimeUnit.SECONDS);
        builder.writeTimeout = CommonUtils.checkDuration(30, TimeUnit.SECONDS);

        // header
        if (CommonUtils.isEmpty("device")) {
            throw new NullPointerException("Header key is null or is empty");
        }
        // The builder's header map may start out null, so one is created before the default header
        // is added.
        if (builder.headers == null) {
            builder.headers = new HashMap<>();
        }
        // Every request from this client carries the header device=android.
        CommonUtils.putHeader(builder.headers, "device", "android", false);
        builder.retryOnFailure = false;

        client = new HttpClient(builder);

        initialized = true;

    }

    /**
     * post
     *
     * @param url      地址
     * @param callback 回调
     * @param params   参数
     */
    public void post(String url, HttpCallback callback, Map<String, Object> params, Map<String, String> headers) {

        // An empty URL means nothing is sent and the callback never fires.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // 初始化
        init();

        // 封装参数
        HttpBody formBody = new ParamsBody.Builder().params(params).build();

        // 封装请求
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.url = url;
        builder.headers(headers);
        builder.method = "POST";
        builder.body = formBody;
        HttpRequest request = new HttpRequest(builder);

        // post 请求
        client.enqueue(request, callback);

    }

    /**
     * put
     *
     * @param url      地址
     * @param callback 回调
     * @param params   参数
     */
    public void put(String url, HttpCallback callback, Map<String, Object> params, Map<String, String> headers) {

        if (TextUtils.isEmpty(url)) {
            return;
        }

        // 初始化
        init();

        // 封装参数
        HttpBody formBody = new FieldsBody.Builder().params(params).build();

        // 封装请求
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.url = url;
        builder.headers(headers);
        builder.method = "PUT";
        builder.body = formBody;
        HttpRequest request = new HttpRequest(builder);

        // put 请求
        client.enqueue(request, callback);

    }

    /**
     * get
     *
     * @param url      地址
     * @param callback 回调
     * @param params   参数
     */
    public void get(String url, HttpCallback callback, Map<String, Object> params, Map<String, String> headers) {

        if (TextUtils.isEmpty(url)) {
            return;
        }

        // 初始化
        init();
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.url = url; // 设置 url
        builder.headers(headers); // 设置 header
        builder.method = "GET"; // GET 类型
        // For signed requests this map is the single rsa_params entry, so GET carries only the
        // ciphertext in its query.
        builder.queryParams = params;
        HttpRequest request = new HttpRequest(builder); // 构建

        // get 请求
        client.enqueue(request, callback);

    }

    /**
     * 参数签名并加密
     *
     * @param params 请求参数
     * @return 请求参数
     */
    public Map<String, Object> sign(Map<String, Object> params) {

        // An empty map is returned as-is, unsigned and unencrypted; BaseRequest always adds a
        // timestamp first, so its calls never take this branch.
        if (params.isEmpty()) {
            return params;
        }

        // The output map is fresh, so if signing, JSON or encryption fails it stays empty and an
        // empty body is sent instead of plain parameters.
        Map<String, Object> p = new HashMap<>();
        try {
            // The sign covers all joined parameters, timestamp included, and is added to the
            // caller's map before serialization, so it sits inside the encrypted payload.
            params.put("sign", SignUtil.sign(SignUtil.joinParams(params), AppKeys.signKey));
            String json = new JSONObject(params).toString();

            String rsaParams = RsaEncryptor.INSTANCE.encrypt(json);

            Log.i("TradingSDK", "p:" + rsaParams);
            p.put("rsa_params", rsaParams);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return p;
    }

}
