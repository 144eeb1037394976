package com.galravex.lib.network.net.bean

/**
 * Server answer {code, msg, data}. 200 is success.
 */
class ResponseBean<T>(var code: Int = 0, var msg: String? = null, var data: T? = null)
