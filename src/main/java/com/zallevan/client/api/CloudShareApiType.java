/*
 * Maps each share operation to the path that reqCloudShareApi posts to.
 */
package com.zallevan.client.api;

/**
 * The cloud share APIs, each with its own path.
 */
public enum CloudShareApiType {
    CREATE("/share/create"), INFO("/share/info"), CANCEL("/share/cancel");

    public final String path;

    CloudShareApiType(String path) {
        this.path = path;
    }
}
