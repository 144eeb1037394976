package com.hy.trading.bean

import sh.xq.f.sh_2

/**
 * Every field is nullable and defaults to an empty string or zero.
 */
data class AppParamDataBean(
    @field:sh_2(value = "appid")
    var appid: String? = "",
    @field:sh_2(value = "gameTokenGeneratorUrl")
    var gameTokenGeneratorUrl: String? = "",
    @field:sh_2(value = "openExchange")
    var openExchange: Int? = 0,
    @field:sh_2(value = "switch")
    var switch: Int? = 0
)
