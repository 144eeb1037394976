/*
 * Turns the back and front ID card image files into Base64 strings and submits both in one signed
 * request. realNameAuth compresses each bitmap on the IO dispatcher, back first and then front,
 * writes each string into the caller's Ref holder, and then posts. The result reaches
 * authenticationCallback through AuthCallbackAdapter.
 */
package idcard

import android.util.Base64
import com.hy.trading.user.callback.UserAuthenticationCallback
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import sdk.trading.impl.base.util.CommonUtils
import app.trading.request.BaseRequest
import sdk.trading.impl.auth.request.IdCardAuthRequest

/**
 * The Ref holders let the caller read the encoded strings after realNameAuth returns.
 */
internal class IdCardAuthTask(
    private val idCardBehindStr: Ref.ObjectRef<String?>,
    private val idCardFrontStr: Ref.ObjectRef<String?>,
    private val cardBehind: Ref.ObjectRef<File>,
    private val cardFront: Ref.ObjectRef<File>,
    private val authenticationCallback: UserAuthenticationCallback
    ) {
    suspend fun realNameAuth() {
        idCardBehindStr.element = withContext(Dispatchers.IO) {
            val imageBitmap = CommonUtils.getBitmap(cardBehind.element)
            // 将图像压缩为字节数组
            val compressedBytes: ByteArray =
                CommonUtils.compressBitmap(imageBitmap, 1024 * 1024L, true)
            // NO_WRAP keeps line breaks out of the encoded text.
            String(Base64.encode(compressedBytes, Base64.NO_WRAP))
        }
        idCardFrontStr.element = withContext(Dispatchers.IO) {
            val imageBitmap = CommonUtils.getBitmap(cardFront.element)
            // 将图像压缩为字节数组
            val compressedBytes: ByteArray =
                CommonUtils.compressBitmap(imageBitmap, 1024 * 1024L, true)
            String(Base64.encode(compressedBytes, Base64.NO_WRAP))
        }
        val sdkRequest: BaseRequest = IdCardAuthRequest()
        // LinkedHashMap keeps the order in which keys are added: back, then front.
        val requestParams: MutableMap<String, Any?> = LinkedHashMap()
        requestParams["idCardBehind"] = idCardBehindStr.element
        requestParams["idCardFront"] = idCardFrontStr.element
        // The callback must be set before postSigned so the response has somewhere to go.
        sdkRequest.callback = AuthCallbackAdapter(authenticationCallback)
        sdkRequest.postSigned(requestParams)
    }
}
