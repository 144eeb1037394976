/*
 * Two-way callback that HttpApiDispatch calls with a raw reply body or an error JSON string.
 */
package com.zallevan.client.api;

/**
 * Answer of one platform request: the body on success, a JSON error otherwise.
 */
public interface IRequestListener {

    void onSuccess(String result);

    void onError(String error);
}
