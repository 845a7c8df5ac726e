package com.ixnebex.mobilewallet.authorization.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    private static final String ENCODING = "UTF-8";

    /**
     * Reads the stream to its end as UTF-8 text. The stream is left open for the caller to close.
     */
    public static String readAsString(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = input.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toString(ENCODING);
    }
}
