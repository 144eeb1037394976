/*
 * Gson-mapped holder for app parameters: an app id, a token generator URL and two integer flags,
 * each defaulting to an empty string or zero.
 */
package com.hy.trading.bean

import com.google.gson.annotations.SerializedName

data class AppParamDataBean(
    @field:SerializedName(value = "appid")
    var appid: String? = "",
    @field:SerializedName(value = "gameTokenGeneratorUrl")
    var gameTokenGeneratorUrl: String? = "",
    @field:SerializedName(value = "openExchange")
    var openExchange: Int? = 0,
    @field:SerializedName(value = "switch")
    var switch: Int? = 0
)
