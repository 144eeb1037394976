/*
 * Base of the statistics requests: subclasses give the URL and, for signed AliYun calls, extra
 * headers. Each send builds a JSON body, adds HttpRequestHelper's headers and enqueues the request
 * on a client shared by all requests. OkHttp's thread turns the answer into a ResponseBean and
 * hands it to the main thread, where code 200 goes to onRequestSuccess and anything else to
 * onRequestDefeat.
 */
package com.galravex.lib.network.net

import android.os.Handler
import android.os.Looper
import com.galravex.lib.network.net.bean.ResponseBean
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException

/**
 * Posts JSON to getUrl() off the main thread with HttpRequestHelper's headers and hands the
 * parsed ResponseBean to the CallBack on the main thread: success for code 200, defeat otherwise
 * (code -1 when the server could not be reached).
 */
abstract class AbsBaseRequest {

    abstract class CallBack<T> {
        abstract fun onRequestSuccess(t: T?)
        abstract fun onRequestDefeat(t: T?)
    }

    /**
     * Read when the answer arrives, so set it before sending; without one the answer is dropped.
     */
    private var callBack: CallBack<ResponseBean<*>>? = null

    fun setCallBack(callBack: CallBack<ResponseBean<*>>) {
        this.callBack = callBack
    }

    protected abstract fun getUrl(): String

    /** Extra headers of the AliYun (STS signed) requests. */
    protected open fun stsHeaders(): Map<String, String> = emptyMap()

    /** Posts one event object. */
    fun sendAliYunPostRequest(body: MutableMap<String, Any>) {
        post(JSONObject(body).toString(), stsHeaders())
    }

    /** Posts a batch: each entry is the JSON of one event. */
    fun sendAliYunPostRequest(body: MutableList<String>) {
        // Each entry is parsed with JSONObject, so a string that is not a JSON object throws
        // JSONException in the caller before anything is sent.
        post(JSONArray(body.map { JSONObject(it) }).toString(), stsHeaders())
    }

    fun sendPostJsonRequest(body: MutableMap<String, Any>) {
        // A plain JSON post with the common headers only, no STS headers.
        post(JSONObject(body).toString(), emptyMap())
    }

    private fun post(json: String, extraHeaders: Map<String, String>) {
        // In the merged map the extra headers win, so an STS header with a common header's name
        // replaces it, and header sets each name once.
        val builder = Request.Builder().url(getUrl())
            .post(json.toRequestBody("application/json; charset=utf-8".toMediaType()))
        (HttpRequestHelper.headers + extraHeaders).forEach { (name, value) -> builder.header(name, value) }
        client.newCall(builder.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Network failure: code -1 with the exception text and no data.
                deliver(ResponseBean<Any>(-1, e.toString()))
            }

            override fun onResponse(call: Call, response: Response) {
                val text = response.use { it.body?.string().orEmpty() }
                val json = try {
                    JSONObject(text)
                } catch (e: Exception) {
                    // A non-JSON body becomes {code: HTTP status, msg: body}, so an HTML error
                    // page from a 502 yields code 502.
                    JSONObject().put("code", response.code).put("msg", text)
                }
                // The answer's own code wins, and the HTTP status fills in only when it lacks one,
                // so {"msg":"ok"} with HTTP 200 counts as success; data keeps its JSON type.
                deliver(ResponseBean(json.optInt("code", response.code), json.optString("msg"), json.opt("data")))
            }
        })
    }

    private fun deliver(bean: ResponseBean<*>) {
        Handler(Looper.getMainLooper()).post {
            // Only exactly 200 is success; any other code, including -1, is a defeat.
            if (bean.code == 200) callBack?.onRequestSuccess(bean) else callBack?.onRequestDefeat(bean)
        }
    }

    companion object {
        private val client = OkHttpClient()
    }
}
