// Stand-in for the native engine's library container (VFS): a plain folder of libraries per ABI; nothing is loaded.
package com.cylara.acsdk.vfs;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class VFS {

    /** The built-in container: the app folder "vfs". */
    public static final String VFS_DAT = "vfs";

    private final File root;

    public VFS(Context context, String abi, String dat) {
        root = context.getDir(dat, Context.MODE_PRIVATE);
    }

    public VFS(Context context, File dir) {
        root = dir;
    }

    /** Copies the given paths that the container holds into dir, each under its base name. */
    public void pick(String[] paths, File dir) {
        for (String path : paths) {
            File src = new File(root, path);
            if (src.isFile()) {
                try {
                    Files.copy(src.toPath(), new File(dir, src.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** The engine maps the libraries from the container into memory; the stand-in loads nothing. */
    public void load(String[] paths) {
    }

    public void clear() {
    }
}
