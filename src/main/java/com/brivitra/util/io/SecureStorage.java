/*
 * Keeps values in files that only the account they were written for can read back.
 */
package com.brivitra.util.io;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

public interface SecureStorage {
    // Writes the value as the given type, replacing what the file held.
    void write(File file, Object value, Type type) throws IOException;

    // Reads back what write stored in the file, as the given type.
    <T> T read(File file, Type type) throws IOException;
}
