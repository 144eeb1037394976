/*
 * The two kinds of business a start can request: cloud phone or cloud game.
 */
package com.zallevan.client.api;

/**
 * The kind of business a start is for.
 */
public enum CloudAppBizType {
    CLOUD_PHONE, CLOUD_GAME
}
