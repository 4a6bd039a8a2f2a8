/*
 * Folder helpers.
 */
package com.brivitra.util.io;

import java.io.File;

public final class DirectoryUtils {
    private DirectoryUtils() {
    }

    // True when the folder, or a folder below it, holds a file. A missing folder holds none.
    public static boolean containsFiles(File folder) {
        final File[] entries = folder == null ? null : folder.listFiles();
        if (entries == null) {
            return false;
        }
        for (File entry : entries) {
            if (entry.isFile() || containsFiles(entry)) {
                return true;
            }
        }
        return false;
    }
}
