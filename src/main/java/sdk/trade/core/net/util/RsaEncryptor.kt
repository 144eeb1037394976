/*
 * Parses publicKey on every call, so a change takes effect at once. The text's UTF-8 bytes are cut
 * into blocks, each block is encrypted on its own, and the ciphertexts are joined before Base64.
 */
package sdk.trade.core.net.util

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * RSA/ECB/PKCS1Padding with the API's public key, block by block, Base64 out.
 */
object RsaEncryptor {
    /** The API's public key (X.509, Base64), set by the host app. */
    @JvmField
    var publicKey: String? = null

    fun encrypt(text: String): String {
        val spec = X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))
        val key = KeyFactory.getInstance("RSA").generatePublic(spec) as RSAPublicKey
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        // PKCS#1 v1.5 padding takes 11 bytes, so a 1024-bit key leaves 128 - 11 = 117 plaintext
        // bytes per block.
        val block = key.modulus.bitLength() / 8 - 11
        val data = text.toByteArray()
        val out = ByteArrayOutputStream()
        // 300 bytes go as blocks of 117, 117 and 66, giving three 128-byte ciphertexts, 384 bytes
        // in all; empty text gives an empty string. doFinal resets the cipher, so the same cipher
        // serves every block.
        for (start in data.indices step block) {
            out.write(cipher.doFinal(data, start, minOf(block, data.size - start)))
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }
}
