/*
 * Subclasses supply the storage url and the object key. statusListener adapts BaseRequest's
 * ResultCallback into a true or false UploadStatusCallback.
 */
package upload

import app.trading.request.BaseRequest
import com.hy.trading.base.network.bean.ResponseBean

/**
 * An upload to object storage: the request's url is getUploadUrl() + getObjectKey().
 */
abstract class BaseUploader : BaseRequest() {
    /** Told whether the upload succeeded; setting it makes it the request's callback. */
    var statusListener: UploadStatusCallback? = null
        set(value) {
            field = value
            // Replaces any callback set before, and a later callback assignment replaces this one.
            // The adapter uses the assigned value, so a null listener gives a callback that
            // ignores results.
            callback = object : ResultCallback<Any?>() {
                override fun onRequestSuccess(data: Any?) {
                    value?.onUploadStatus(true)
                }

                override fun onRequestDefeat(resp: ResponseBean<*>?) {
                    value?.onUploadStatus(false)
                }
            }
        }

    abstract fun getUploadUrl(): String

    abstract fun getObjectKey(): String

    override fun baseUrl(): String = getUploadUrl()

    override fun path(): String = getObjectKey()
}

/** Receives the outcome of an upload. */
interface UploadStatusCallback {
    fun onUploadStatus(success: Boolean)
}
