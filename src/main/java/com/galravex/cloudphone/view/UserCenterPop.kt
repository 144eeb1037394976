/*
 * Shows the personal centre page from CloudPhoneUrlConstant.personalUrl, loading nothing while it
 * is null.
 */
package com.galravex.cloudphone.view

import android.app.Activity
import com.galravex.cloudphone.util.CloudPhoneUrlConstant

/** The personal centre panel. */
class UserCenterPop(activity: Activity) : CloudPhoneWebPop(activity) {
    override fun pageUrl(): String? = CloudPhoneUrlConstant.personalUrl
}
