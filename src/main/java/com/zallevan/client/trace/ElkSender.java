/*
 * Sends JSON trace records over HTTP with one shared OkHttp client, posting each record on the
 * ThreadPool. elkDomain and the waiting list share one lock. send either reads a domain that is
 * already set and posts the record, or buffers the record while the domain is null. setElkDomain
 * sets the domain and takes the buffer in the same locked step, so a record is never left waiting
 * after that drain. record builds the JSON from a type, the current time and a bundle's values.
 */
package com.zallevan.client.trace;

import com.cylara.utils.Log;
import com.cylara.utils.ThreadPool;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Sends trace records as JSON to the ELK endpoint set at init (elkDomainName). Records made
 * before the endpoint is known wait (at most 100) and go out once it is set.
 */
public final class ElkSender {

    private static final OkHttpClient client = new OkHttpClient();
    public static String elkDomain;

    /**
     * Records kept while elkDomain is null; once 100 are waiting, further records are dropped.
     */
    private static final List<JSONObject> waiting = new ArrayList<>();

    public static void setElkDomain(String domain) {
        List<JSONObject> records;
        synchronized (waiting) {
            elkDomain = domain;
            records = new ArrayList<>(waiting);
            waiting.clear();
        }
        // Sent outside the lock; send takes the lock again and now sees the new domain, and
        // setting the domain to null buffers the records again.
        for (JSONObject record : records) {
            send(record);
        }
    }

    /** Posts the record to <elkDomain>/trace on a background thread. */
    public static void send(JSONObject record) {
        String domain;
        synchronized (waiting) {
            domain = elkDomain;
            if (domain == null) {
                if (waiting.size() < 100) waiting.add(record);
                return;
            }
        }
        Log.info("Trace", record.toString());
        ThreadPool.getInstance().submit(() -> {
            // Uses the domain read under the lock, so a later setElkDomain does not change where
            // this record goes.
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
                    // JSONObject.wrap turns bundle values into JSON types; if a put fails, the
                    // copying stops and the record keeps the keys written so far.
                    record.put(key, JSONObject.wrap(bundle.get(key)));
                }
            }
        } catch (Exception e) {
            Log.error("Trace", "record " + e);
        }
        return record;
    }
}
