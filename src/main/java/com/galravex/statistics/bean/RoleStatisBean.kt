/*
 * Mutable holder for one role and task. Every field defaults to null and is set by the caller.
 */
package com.galravex.statistics.bean

/**
 * Role data of role, task and duration events.
 */
class RoleStatisBean {
    var server_id: String? = null
    var server_name: String? = null
    var role_id: String? = null
    var role_name: String? = null
    var role_level: String? = null
    var role_att: String? = null
    var job_id: String? = null
    var job_name: String? = null
    var task_id: String? = null
    var task_name: String? = null
}
