package com.jalvora.bsdiff;

import io.reactivex.Observable;
import io.sigpipe.jbsdiff.Patch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

/**
 * Applies bsdiff patches (as made by jbsdiff) to files.
 */
public class BSUtils {

    /**
     * Patches the source file in place. The source is only rewritten once the whole patch has
     * been applied.
     *
     * @param srcPath   the file to patch
     * @param patchPath the bsdiff patch from the source to the new content
     * @return emits 0 on success, 1 when a file cannot be read or written or the patch is invalid
     */
    public static Observable<Long> patch(final String srcPath, final String patchPath) {
        return Observable.fromCallable(new Callable<Long>() {
            @Override
            public Long call() {
                byte[] newBytes;
                try {
                    byte[] oldBytes = readFile(new File(srcPath));
                    byte[] patchBytes = readFile(new File(patchPath));
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    Patch.patch(oldBytes, patchBytes, out);
                    newBytes = out.toByteArray();
                } catch (Exception e) {
                    // I/O errors, and a patch that is not a valid bsdiff patch
                    e.printStackTrace();
                    return 1L;
                }
                try {
                    OutputStream os = new FileOutputStream(srcPath);
                    try {
                        os.write(newBytes);
                    } finally {
                        os.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return 1L;
                }
                return 0L;
            }
        });
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
