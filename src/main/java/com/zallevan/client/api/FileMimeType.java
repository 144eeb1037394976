/*
 * Four upload categories: APK, image, video, or any other file.
 */
package com.zallevan.client.api;

/**
 * The kind of file uploaded to a cloud phone.
 */
public enum FileMimeType {
    APK, IMAGE, VIDEO, FILE
}
