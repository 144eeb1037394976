/*
 * Tags each OAID result with its source; its name is stored as OAID_VERSION.
 */
package com.galravex.lib.oaid;

/**
 * MSA SDK generation that delivered the OAID; NONE is the fallback through DeviceIDManager.
 */
public enum OaidVar {
    V13_V21, V22_V25, V26_, NONE
}
