/*
 * Writes and reads tar archives with Commons Compress. compressFiles opens an output through
 * createTarOutput and walks each source with addToTar, which recurses through directories.
 * extractTar writes each file entry of an archive under a target directory. Every throwable is
 * caught and rethrown unchanged, so callers get the original IOException without a throws clause.
 */
package com.zallevan.client.utils;

import com.cylara.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.utils.IOUtils;

/**
 * Tar helpers. Checked exceptions are rethrown unchanged through sneakyThrow, so no method
 * declares them.
 */
public class TarUtils {

    /**
     * Returns an open stream that the caller must close.
     */
    public static TarArchiveOutputStream createTarOutput(String tarOutputPath) {

        try {
            TarArchiveOutputStream tarOutput =
                    new TarArchiveOutputStream(new FileOutputStream(tarOutputPath));
            // Star big-number mode lets entry sizes and numbers exceed the classic header fields
            // instead of failing.
            tarOutput.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_STAR);
            // GNU long-name mode stores names longer than 100 characters instead of throwing.
            tarOutput.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU);
            // PAX headers keep non-ASCII characters in names.
            tarOutput.setAddPaxHeadersForNonAsciiNames(true);

            return tarOutput;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static void extractTar(String inputPath, File targetDir) {
        try (TarArchiveInputStream tarInput =
                     new TarArchiveInputStream(new FileInputStream(inputPath))) {
            TarArchiveEntry entry;
            // The trailing separator keeps a sibling such as "/data/out2" from passing the prefix
            // check for "/data/out".
            String basePath = targetDir.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            while ((entry = tarInput.getNextEntry()) != null) {
                // Directory entries make no files; the parent step below creates only what files
                // need, so empty directories in the archive are not restored.
                if (entry.isDirectory()) {
                    continue;
                }
                // 创建文件/目录
                File file = new File(targetDir, entry.getName());
                // Rejects entries whose resolved path leaves targetDir, e.g. "../x".
                if (!file.getCanonicalPath().startsWith(basePath)) {
                    throw new IOException("Entry is outside of the target dir: " + entry.getName());
                }
                File parentFile = file.getParentFile();
                // mkdirs creates every missing level; e.g. the entry a/b/c.txt makes both a and
                // a/b.
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                // 复制输出到磁盘上
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    // Reads only the current entry's bytes, because the tar stream ends the read
                    // at that entry's size; the next getNextEntry then starts at the following
                    // header.
                    IOUtils.copy(tarInput, fileOutputStream);
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Each source is placed under "./", e.g. a directory logs holding a.txt becomes
     * "./logs/a.txt".
     */
    public static void compressFiles(String outPutTarPath, File... srcFiles) {
        // try-with-resources closes the archive, and closing writes the end-of-archive records
        // that complete the tar.
        try (TarArchiveOutputStream tarOutputStream = createTarOutput(outPutTarPath)) {
            for (File srcFile : srcFiles) {
                addToTar(tarOutputStream, srcFile, ".");
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Recurses into directories without giving them entries of their own, so empty directories are
     * not archived. Other file kinds are only logged.
     */
    public static void addToTar(TarArchiveOutputStream tarOutputStream,
                                File file, String tarEntryName) {
        try {
            // File.separator is "/" on Android, so nesting gives names such as "./logs/sub/b.txt".
            String fileTarEntryName = tarEntryName + File.separator + file.getName();
            if (file.isFile()) {
                // 把文件添加到tar包中
                tarOutputStream.putArchiveEntry(new TarArchiveEntry(file, fileTarEntryName));
                try (FileInputStream fileInputStream = new FileInputStream(file)) {
                    IOUtils.copy(fileInputStream, tarOutputStream);
                }
                tarOutputStream.closeArchiveEntry();
            } else if (file.isDirectory()) {
                // 处理子文件夹
                File[] subFiles = file.listFiles();
                if (subFiles != null) {
                    for (File subFile : subFiles) {
                        addToTar(tarOutputStream, subFile, fileTarEntryName);
                    }
                }
            } else {
                Log.info("Tar", file.getName() + " is not supported");
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows the given throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable propagates. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
