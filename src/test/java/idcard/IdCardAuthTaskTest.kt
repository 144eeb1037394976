/*
 * Checks TradingSDKManager.realNameAuth against a TradingApiServer running inside the test. setUp
 * gives the server a fresh 1024-bit RSA private key, points AppConfig.baseUrl at it and sets the
 * matching signing key. authenticate() writes two solid-colour PNGs, starts the auth and polls,
 * idling the main looper, until the callback sets result. The tests then Base64-decode the
 * parameters the server last received, or show that a wrong signing key yields SIGN_ERROR.
 */
package idcard

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.util.Base64
import com.hy.trading.TradingSDKManager
import com.hy.trading.user.callback.UserAuthenticationCallback
import java.io.File
import java.security.KeyPairGenerator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdk.trade.core.net.util.AppConfig
import sdk.trade.core.net.util.AppKeys
import server.TradingApiServer

@RunWith(RobolectricTestRunner::class)
class IdCardAuthTaskTest {
    private lateinit var api: TradingApiServer
    /**
     * Stays null until a callback fires. JUnit makes a new instance per test, so it starts null
     * each time.
     */
    private var result: String? = null

    @Before
    fun setUp() {
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        api = TradingApiServer(pair.private, "sign-key")
        AppConfig.baseUrl = api.baseUrl()
        AppKeys.signKey = "sign-key"
    }

    @After
    fun tearDown() = api.close()

    private fun photo(color: Int): File {
        val file = File.createTempFile("card", ".png")
        val bitmap = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    private fun authenticate() {
        val callback = object : UserAuthenticationCallback {
            override fun onAuthSuccess() {
                result = "success"
            }

            override fun onAuthFailed(code: Int, msg: String?) {
                result = "failed $code"
            }
        }
        TradingSDKManager.realNameAuth(photo(Color.BLUE), photo(Color.RED), callback)
        // Gives up after 500 rounds of 10 ms without asserting. The tests check result themselves.
        for (i in 0 until 500) {
            if (result != null) break
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Decodes the named parameter from the server's last request with NO_WRAP.
     */
    private fun posted(key: String) = Base64.decode(api.lastParams[key] as String, Base64.NO_WRAP)

    @Test
    fun photosArePostedSignedAndTheAnswerReachesTheCallback() {
        authenticate()
        assertEquals("success", result)
        val jpeg = posted("idCardFront")
        // The front photo must be non-empty, at most 1 MiB, and start with byte 0xFF.
        assertTrue(jpeg.size in 1..1024 * 1024)
        assertEquals(0xFF.toByte(), jpeg[0])
        // The blue source photo must decode with its first pixel's blue channel above 200.
        assertTrue(Color.blue(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size).getPixel(0, 0)) > 200)
        val behind = posted("idCardBehind")
        assertTrue(Color.red(BitmapFactory.decodeByteArray(behind, 0, behind.size).getPixel(0, 0)) > 200)
    }

    @Test
    fun aRefusedAuthReachesTheCallback() {
        // The server was built with "sign-key", so signing with this key is refused.
        AppKeys.signKey = "stale-key"
        authenticate()
        assertEquals("failed ${TradingApiServer.SIGN_ERROR}", result)
    }
}
