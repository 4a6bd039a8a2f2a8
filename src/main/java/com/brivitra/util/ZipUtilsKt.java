/*
 * Compresses strings or bytes to raw DEFLATE data and expands such data back, with no zlib header
 * or checksum, since both sides pass the nowrap flag. Each direction writes the whole input
 * through an output stream into an in-memory buffer, and any failure is rethrown unchecked through
 * sneakyThrow.
 */
package com.brivitra.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;

@SuppressWarnings("unused")
public final class ZipUtilsKt {

    public static final byte[] deflate(final String text, final Charset charset) {
        final byte[] bytes = text.getBytes(charset);
        return deflate(bytes);
    }

    public static final byte[] deflate(final byte[] data) {
        // Compression level 8 on the 0 to 9 scale.
        final Deflater deflater = new Deflater(8, true);
        try {
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            final DeflaterOutputStream outputStream = new DeflaterOutputStream(output, deflater);
            outputStream.write(data);
            // finish writes the remaining compressed data to the buffer; without it the output
            // would be incomplete.
            outputStream.finish();

            return output.toByteArray();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        } finally {
            deflater.end();
        }
    }

    // Default-argument entry point: bit 0 of the mask selects UTF-8 as the charset.
    public static byte[] deflate$default(String text, Charset charset, int mask, Object handler) {
        if ((mask & 1) != 0) {
            charset = StandardCharsets.UTF_8;
        }
        return deflate(text, charset);
    }

    public static final byte[] inflate(final byte[] data) {
        final Inflater inflater = new Inflater(true);
        try {
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            final InflaterOutputStream outputStream = new InflaterOutputStream(output, inflater);
            outputStream.write(data);
            // finish flushes the remaining inflated bytes; input that is not raw DEFLATE fails
            // here or in write and is rethrown as is.
            outputStream.finish();

            return output.toByteArray();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        } finally {
            inflater.end();
        }
    }

    // Rethrows any throwable without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original throwable propagates unchanged and the declared
        // return value is never produced.
        throw (T) thrown;
    }
}
