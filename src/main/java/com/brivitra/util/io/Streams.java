/*
 * Stream helpers.
 */
package com.brivitra.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Streams {
    private Streams() {
    }

    // Copies until the end of the input; neither stream is closed.
    public static long copy(InputStream in, OutputStream out) throws IOException {
        final byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            total += read;
        }
        return total;
    }
}
