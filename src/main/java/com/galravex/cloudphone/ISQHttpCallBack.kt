/*
 * Defines the callback that SdkH5Request calls on the main thread, plus two helpers: a success
 * test for the answer's code and a converter from the "client" object to ClientDTO.
 */
package com.galravex.cloudphone

import com.galravex.cloudphone.bean.SDKLoginResultBean
import org.json.JSONObject

/**
 * Result of a cloud-phone backend request: onSuccess with the answer's code, msg and data, or
 * onError when there was no answer.
 */
interface ISQHttpCallBack {
    /**
     * code is the answer's own code, not the HTTP status, so callers still test it with
     * getNetCode; t is null when the answer has no data object.
     */
    fun onSuccess(code: Int, msg: String, t: JSONObject?)
    /**
     * code is -1 when the server was not reached, or the HTTP status when the body was not JSON.
     */
    fun onError(code: Int, msg: String)
}

/** True for the backend's success code. */
fun Int.getNetCode(): Boolean = this == 200

/** The client credentials of a "client" JSON object, null when there is none. */
fun JSONObject?.toDataBean(): SDKLoginResultBean.ClientDTO? =
    this?.let { SDKLoginResultBean.ClientDTO(it.optString("clientToken"), it.optString("clientSecretKey")) }
