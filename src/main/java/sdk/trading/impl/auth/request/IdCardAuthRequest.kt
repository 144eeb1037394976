/*
 * AppConfig.baseUrl is read at each call and must be set first; a null there throws, since the
 * return type is non-null.
 */
package sdk.trading.impl.auth.request

import app.trading.request.BaseRequest
import sdk.trade.core.net.util.AppConfig

/**
 * Real-name authentication with the two ID-card photos.
 */
class IdCardAuthRequest : BaseRequest() {
    override fun baseUrl(): String = AppConfig.baseUrl

    override fun path(): String = "/user/idcard/auth"
}
