/*
 * Records the moment a launch part happens in the bundle under "cost_" plus the part. It also
 * sends a "launch_cost" record whose cost is the ms since PlayerLauncher.startTime, or 0 when no
 * start time is set.
 */
package com.zallevan.client.launch;

import android.os.Bundle;

import com.zallevan.client.trace.ElkSender;

/**
 * Times the parts of a launch: each part is traced with the ms since the start began.
 */
public final class LaunchCost {

    public static void traceCostInPartKey(Bundle bundle, String part) {
        long now = System.currentTimeMillis();
        long start = PlayerLauncher.getInstance().startTime;
        bundle.putLong("cost_" + part, now);
        try {
            ElkSender.send(ElkSender.record("launch_cost", null).put("part", part)
                    .put("traceCode", bundle.getString("traceCode")).put("cost", start > 0 ? now - start : 0));
        } catch (Exception e) {
            // A failed record or send is only logged, so the caller goes on; the bundle already
            // holds the time.
            com.cylara.utils.Log.error("LaunchCost", e.toString());
        }
    }
}
