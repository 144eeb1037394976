/*
 * Gives BaseUploader the signed URL, which must be set before upload.
 */
package upload

class AliYunUploader : BaseUploader() {
    @JvmField var signedUrl = ""

    override fun getUploadUrl(): String {
        return signedUrl
    }

    override fun getObjectKey(): String {
        return ""
    }
}
