package sdk.cloud.core.request

import com.galravex.cloudphone.SdkH5Request
import com.galravex.cloudphone.util.CloudPhoneUrlConstant

/**
 * Fetches the logged-in user's streaming credentials.
 */
class ClientInfoRequest : SdkH5Request(CloudPhoneUrlConstant.BASE_URL, CloudPhoneUrlConstant.CLIENT_INFO)
