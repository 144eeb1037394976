// Stand-in for the com.urlhttp.json library's JsonConverter, handing on to org.json.
package com.urlhttp.json

import org.json.JSONArray
import org.json.JSONObject

object JsonConverter {
    fun objectToJson(value: Any): String = when (value) {
        is Map<*, *> -> JSONObject(value).toString()
        is Collection<*> -> JSONArray(value).toString()
        else -> JSONObject.wrap(value).toString()
    }
}
