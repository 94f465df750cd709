package edu.pritadex.commons.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileAlreadyExistsException;

public final class CopyFile {

    /**
     * With false, the two-argument copy refuses to replace an existing target.
     */
    private static boolean overwriteDefault = false;

    /** The target must not yet exists. The source file must exists. */
    public static final void copy(File source, File target) throws IOException {
       copy(source, target, overwriteDefault);
    }

    /** The source file must exists. 
     * @throws FileAlreadyExistsException if overwrite==false and the target file alreay exists.
     */
    public static final void copy(File source, File target, boolean overwrite) throws IOException {
        // The check must come before the output stream is opened, because opening FileOutputStream
        // truncates an existing file.
        if(!overwrite && target.exists()) throw new FileAlreadyExistsException(target.getPath());

        InputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop. Each chunk is at most 1024
            // bytes.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            if (in != null) in.close();
            if (out != null) out.close();
        }
    }
}
