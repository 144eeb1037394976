package sdk.cloud.core.request

import com.galravex.cloudphone.SdkH5Request
import com.galravex.cloudphone.util.CloudPhoneUrlConstant

/**
 * Logs the channel user in to the cloud-phone backend.
 */
class SDKInitRequest : SdkH5Request(CloudPhoneUrlConstant.BASE_URL, CloudPhoneUrlConstant.SDK_INIT)
