/*
 * Shows the third module's URL; with no login or fewer than three modules, pageUrl is null and
 * nothing loads.
 */
package com.galravex.cloudphone.view

import android.app.Activity
import sdk.cloud.core.data.SDKGlobals

/** The customer service panel: the page of the login result's third module. */
class UserCustomerPop(activity: Activity) : CloudPhoneWebPop(activity) {
    override fun pageUrl(): String? = SDKGlobals.loginResultBean?.moduleList?.getOrNull(2)?.url
}
