/*
 * Mutable holder for one order. Every field defaults to null and is set by the caller.
 */
package com.galravex.statistics.bean

/**
 * Order data of the prepay and charge events; amount is reported as a whole number.
 */
class PayStatisBean {
    var server_id: String? = null
    var server_name: String? = null
    var role_id: String? = null
    var role_name: String? = null
    var role_level: String? = null
    var order_id: String? = null
    /**
     * A nullable Double, so an unset amount stays distinct from zero.
     */
    var amount: Double? = null
    var channel: String? = null
    var prodid: String? = null
    var prod_name: String? = null
    var job_id: String? = null
    var job_name: String? = null
}
