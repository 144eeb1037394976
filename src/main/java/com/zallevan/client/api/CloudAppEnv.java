/*
 * The three environments a caller can target: local, test or production.
 */
package com.zallevan.client.api;

/**
 * The platform environment the SDK talks to: development, test or production.
 */
public enum CloudAppEnv {
    LOCAL, TEST, PRO
}
