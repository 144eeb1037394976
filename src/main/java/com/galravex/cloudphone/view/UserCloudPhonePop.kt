/*
 * Shows the cloud-phone list page from CloudPhoneUrlConstant.cloudPhoneUrl; while that is null, no
 * page loads.
 */
package com.galravex.cloudphone.view

import android.app.Activity
import com.galravex.cloudphone.util.CloudPhoneUrlConstant

/** The cloud-phone panel: the user's cloud phones. */
class UserCloudPhonePop(activity: Activity) : CloudPhoneWebPop(activity) {
    override fun pageUrl(): String? = CloudPhoneUrlConstant.cloudPhoneUrl
}
