package com.zallevan.client.trace;

import com.cylara.utils.Log;
import com.cylara.utils.StreamSdkO;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Sends trace records as JSON to the ELK endpoint set at init (elkDomainName). Without one the
 * records are only logged.
 */
public final class StreamSdkE {

    private static final OkHttpClient client = new OkHttpClient();
    public static String elkDomain;

    public static void StreamSdkQ(String domain) {
        elkDomain = domain;
    }

    /** Posts the record to <elkDomain>/trace on a background thread. */
    public static void send(JSONObject record) {
        String domain = elkDomain;
        Log.info("Trace", record.toString());
        if (domain == null) {
            return;
        }
        StreamSdkO.StreamSdkQ().StreamSdkQ(() -> {
            Request request = new Request.Builder().url(domain + "/trace")
                    .post(RequestBody.create(record.toString(), MediaType.parse("application/json"))).build();
            try (Response response = client.newCall(request).execute()) {
                Log.info("Trace", "elk " + response.code());
            } catch (Exception e) {
                Log.error("Trace", "elk " + e);
            }
        });
    }

    /** A record of the given type with the bundle's values. */
    public static JSONObject record(String type, android.os.Bundle bundle) {
        JSONObject record = new JSONObject();
        try {
            record.put("type", type).put("time", System.currentTimeMillis());
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    record.put(key, JSONObject.wrap(bundle.get(key)));
                }
            }
        } catch (Exception e) {
            Log.error("Trace", "record " + e);
        }
        return record;
    }
}
