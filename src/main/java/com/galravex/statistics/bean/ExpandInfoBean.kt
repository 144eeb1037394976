package com.galravex.statistics.bean

/**
 * Role changes applied to the role of the running game session.
 */
class ExpandInfoBean(var roleLevel: String? = null, var roleAtt: String? = null)
