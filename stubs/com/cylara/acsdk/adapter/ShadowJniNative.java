// Stand-in (a Robolectric shadow) for JniNative's native methods in the engine's libraries: key stores from PKCS12 files, a JCE cipher.
package com.cylara.acsdk.adapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JniNative.class)
public class ShadowJniNative {

    /** The store file names in the folder; the WSS stand-in writes them. */
    public static final String STORE = "wss.p12";
    public static final String TEST_STORE = "wss_test.p12";
    public static final String PASSWORD = "<KEY_PASSWORD>";

    @Implementation
    protected static KeyStore wssKeyStore(String basePath, boolean forTestCert) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        File file = new File(basePath, forTestCert ? TEST_STORE : STORE);
        if (!file.isFile()) {
            store.load(null, null);
            return store;
        }
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, PASSWORD.toCharArray());
        }
        return store;
    }

    @Implementation
    protected static Cipher nativeCipher() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KeyGenerator.getInstance("AES").generateKey());
        return cipher;
    }

    @Implementation
    protected static void nativeInit(String key0, String key1) {
    }

    @Implementation
    protected static void nativeDeinit() {
    }

    @Implementation
    protected static void nativeRelease() {
    }

    @Implementation
    protected static void nativeClassInit() {
    }
}
