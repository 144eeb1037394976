/*
 * Sends one GET or POST to baseUrl + requestUrl with appId and token headers from SDKGlobals,
 * through a client shared by all instances. OkHttp's thread parses the answer as {code, msg,
 * data}, and the callback gets it on the main thread. The callback is read at delivery, so it must
 * be set before the answer arrives.
 */
package com.galravex.cloudphone

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import sdk.cloud.core.data.SDKGlobals
import java.io.IOException

/**
 * A request to the cloud-phone backend (or a page's own server) at baseUrl + requestUrl, sent with
 * the app id and the login token; the answer {code, msg, data} reaches the callback on the main
 * thread.
 */
open class SdkH5Request(private val baseUrl: String, private val requestUrl: String) {
    private var callBack: ISQHttpCallBack? = null

    fun setCallBack(callBack: ISQHttpCallBack) {
        this.callBack = callBack
    }

    fun sendPostRequest(params: Map<String, Any>) {
        // The parts are joined by plain concatenation: a base ending in "/" plus
        // "/cloudphone/sdk/init" gives a double slash.
        send(Request.Builder().url(baseUrl + requestUrl)
            .post(JSONObject(params).toString().toRequestBody("application/json; charset=utf-8".toMediaType())))
    }

    fun sendGetRequest(params: Map<String, Any>) {
        // toHttpUrl throws IllegalArgumentException on a malformed URL, for example while BASE_URL
        // is still empty.
        val url = (baseUrl + requestUrl).toHttpUrl().newBuilder()
        // Values go through toString, so a map value of 5 becomes "5"; addQueryParameter encodes
        // them.
        params.forEach { (name, value) -> url.addQueryParameter(name, value.toString()) }
        send(Request.Builder().url(url.build()))
    }

    private fun send(builder: Request.Builder) {
        // Before login there is no token, so an empty token header is sent.
        builder.header("appId", SDKGlobals.appId.orEmpty())
            .header("token", SDKGlobals.loginResultBean?.token.orEmpty())
        client.newCall(builder.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                deliver { callBack?.onError(-1, e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response even if reading fails; a missing body reads as an empty
                // string and then fails JSON parsing.
                val text = response.use { it.body?.string().orEmpty() }
                try {
                    val json = JSONObject(text)
                    // code defaults to 0 when absent and is never compared with the HTTP status,
                    // so a 500 with a JSON body still arrives through onSuccess.
                    deliver { callBack?.onSuccess(json.optInt("code"), json.optString("msg"), json.optJSONObject("data")) }
                } catch (e: Exception) {
                    // A body that is not JSON becomes onError with the HTTP status and the raw
                    // text.
                    deliver { callBack?.onError(response.code, text) }
                }
            }
        })
    }

    private fun deliver(block: () -> Unit) {
        // Posting to the main looper lets callbacks touch views, and it also means a callback
        // never runs before send returns.
        Handler(Looper.getMainLooper()).post(block)
    }

    companion object {
        private val client = OkHttpClient()
    }
}
