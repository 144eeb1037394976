/*
 * Receives the queue position and estimated wait on each update, and the end of queuing.
 */
package com.zallevan.client.api;

/**
 * Hears the queue for a cloud device.
 */
public interface CloudAppQueueListener {

    void onQueueUpdate(int position, int waitSeconds);

    void onQueueFinish();
}
