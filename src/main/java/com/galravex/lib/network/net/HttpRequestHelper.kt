/*
 * Collects headers for every statistics request in insertion order; adding a name again replaces
 * its value.
 */
package com.galravex.lib.network.net

/**
 * Headers that AbsBaseRequest adds to every request.
 */
object HttpRequestHelper {
    val headers = LinkedHashMap<String, String>()

    fun addHeader(name: String, value: String) {
        headers[name] = value
    }
}
