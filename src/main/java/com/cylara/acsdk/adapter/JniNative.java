/*
 * Loads the SDK's native libraries and caches the key stores and cipher that native code builds.
 * loadLibraries first loads "vfs", has a VFS engine load the per-ABI libraries from either the
 * given file or the built-in data, then loads the remaining libraries by name. If anything in that
 * step throws, extractAndLoad runs instead: it copies the APK's native libraries and the VFS
 * entries into a private directory and loads every library there by absolute path. initNatives
 * calls native class-init functions, so it must run after one of these loaders has succeeded.
 */
package com.cylara.acsdk.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.cylara.acsdk.codec.JniCodec;
import com.cylara.acsdk.gles.EglRender;
import com.cylara.acsdk.vfs.VFS;
import com.cylara.utils.ContextHolder;
import com.cylara.utils.FileUtils;
import com.cylara.utils.LibraryDir;
import com.cylara.utils.Log;

import java.io.File;
import java.security.KeyStore;

import javax.crypto.Cipher;

public final class JniNative {
    public static native void nativeInit(String key0, String key1);
    public static native void nativeDeinit();
    public static native KeyStore wssKeyStore(String basePath, boolean forTestCert);
    public static native Cipher nativeCipher();
    public static native void nativeRelease();
    public static native void nativeClassInit();

    public static KeyStore keyStore;
    public static KeyStore testKeyStore;
    public static KeyStore getKeyStore(boolean forTestCerts) {
        // Either store being null rebuilds both, so one call creates the pair from the app cache
        // directory; ContextHolder must already hold a context.
        if (keyStore == null || testKeyStore == null) {
            File localPath = ContextHolder.getContext().getCacheDir();
            keyStore = wssKeyStore(localPath.getPath(), false);
            testKeyStore = wssKeyStore(localPath.getPath(), true);
        }

        return forTestCerts ? testKeyStore : keyStore;
    }

    /**
     * Delegates with true, so it returns testKeyStore.
     */
    public static KeyStore getDefaultKeyStore() {
        return getKeyStore(true);
    }

    public static Cipher cipher;

    public static Cipher getCipher() {
        // Built once by native code on first use and reused from the static field afterwards.
        if (cipher == null) cipher = nativeCipher();

        return cipher;
    }

    /**
     * Each call needs its native library already loaded; a native method with no loaded
     * implementation throws UnsatisfiedLinkError.
     */
    public static void initNatives() {
        nativeClassInit();
        AcsPlayer.nativeClassInit();
        JniCodec.nativeClassInit();
        EglRender.nativeClassInit();
    }

    // Copies the libraries into the app's private "lib" dir and loads them by path
    public static void extractAndLoad(Context context, File vfs) {
        // getDir creates the directory if needed and returns an absolute path, which System.load
        // below requires.
        File libPath = context.getDir("lib", Context.MODE_PRIVATE);
        LibraryDir.prepare(context, libPath);

        ApplicationInfo info = context.getApplicationInfo();
        // list() returns null if nativeLibraryDir is not a readable directory, and the loop would
        // then throw NullPointerException.
        for (String fileName : new File(info.nativeLibraryDir).list())
            FileUtils.copyToDir(new File(info.nativeLibraryDir, fileName), libPath);

        VFS vfsEng = openVfs(context, vfs);
        String abi = ContextHolder.getLibCpuAbi();
        // The ABI-prefixed entry paths from getLibPaths are handed to the engine together with
        // libPath as the target directory.
        vfsEng.pick(getLibPaths(abi), libPath);
        vfsEng.clear();

        // The three libraries from the VFS come first in getLibFileNames, followed by the four SDK
        // libraries.
        for (String libFileName : getLibFileNames())
            System.load(new File(libPath, libFileName).getPath());
    }

    public static String[] getLibFileNames() {
        return new String[] {
                "libyuv.so",
                "libopenssl.so",
                "libopus.so",
                "libacsdk-framework.so",
                "libacsdk-consumer.so",
                "libacsdk-shared.so",
                "libacsplayer.so" };
    }

    public static String[] getLoadLibNames() {
        return new String[] {
                "acsdk-framework",
                "acsdk-consumer",
                "acsdk-shared",
                "acsplayer"
        };
    }

    /**
     * Entry names are prefixed with the ABI; for example "arm64-v8a" gives "arm64-v8a/libyuv.so".
     */
    public static String[] getLibPaths(String abi) {
        return new String[] {
                abi + "/libyuv.so",
                abi + "/libopenssl.so",
                abi + "/libopus.so",
        };
    }

    public static VFS openVfs(Context context, File vfs) {
        VFS vfsEng;
        // A null or missing file falls back to the VFS_DAT data for the device ABI.
        if (vfs == null || !vfs.exists())
            vfsEng = new VFS(context, ContextHolder.getLibCpuAbi(), VFS.VFS_DAT);
        else
            vfsEng = new VFS(context, vfs);

        return vfsEng;
    }

    public static void loadLibraries(Context context, File vfs) {
        Log.info("JniNative", "nativeLibraryDir=" + context.getApplicationInfo().nativeLibraryDir);
        Log.info("JniNative", "CPU_ABI=" + Build.CPU_ABI + "," + Build.VERSION.SDK_INT + "; getLibCpuAbi=" + ContextHolder.getLibCpuAbi());
        // Loaded outside the try, so a failure here propagates to the caller instead of triggering
        // the extractAndLoad fallback.
        System.loadLibrary("vfs");

        try { // initialize engine
            VFS vfsEng = openVfs(context, vfs);
            String abi = ContextHolder.getLibCpuAbi();
            vfsEng.load(getLibPaths(abi));
            vfsEng.clear();

            for (String libLoadName : getLoadLibNames())
                System.loadLibrary(libLoadName);
        } catch (Throwable e) {
            Log.error("JniNative", e.toString());
            e.printStackTrace();
            // Any Throwable from the VFS or loadLibrary calls, including UnsatisfiedLinkError,
            // leads to the copy-and-load-by-path route with the same vfs argument.
            extractAndLoad(context, vfs);
        }
    }
}
