/*
 * Holds the login answer that fromJson parses: identity, token and the float-menu modules, with
 * client credentials and the cloud uid as mutable fields that the client info request may fill
 * later.
 */
package com.galravex.cloudphone.bean

import com.galravex.cloudphone.toDataBean
import org.json.JSONObject

/**
 * Login result of the cloud-phone backend. clientDTO and fireFoxCloudUid may come later, from the
 * client info request.
 */
class SDKLoginResultBean(
    val uid: String?,
    val username: String?,
    val token: String?,
    val moduleList: List<ModuleBean>?
) {
    var clientDTO: ClientDTO? = null
    var fireFoxCloudUid: String? = null

    /** One entry of the float menu: status 2 hides it. */
    class ModuleBean(val status: Int, val url: String?, val icon: String?)

    /** Credentials the cloud-game SDK streams with. */
    class ClientDTO(val clientToken: String?, val clientSecretKey: String?)

    companion object {
        fun fromJson(json: JSONObject): SDKLoginResultBean {
            // moduleList is null when the array is absent; an entry that is not an object makes
            // getJSONObject throw JSONException out of fromJson.
            val modules = json.optJSONArray("moduleList")?.let { array ->
                (0 until array.length()).map { array.getJSONObject(it) }
                    .map { ModuleBean(it.optInt("status"), it.optString("url"), it.optString("icon")) }
            }
            // optString yields an empty string for absent keys, so uid, username and token are
            // empty rather than null.
            return SDKLoginResultBean(json.optString("uid"), json.optString("username"), json.optString("token"), modules).apply {
                clientDTO = json.optJSONObject("client").toDataBean()
                // An empty or absent uid is stored as null, so callers need only one null check.
                fireFoxCloudUid = json.optString("firefoxCloudUid").ifEmpty { null }
            }
        }
    }
}
