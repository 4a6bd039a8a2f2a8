/*
 * Where the offline sync keeps its files: set from the dependency scope's file path resolver
 * before the resolver is rebuilt when the app goes offline.
 */
package com.brivitra.haiku.android.infrastructure.sync;

import com.brivitra.switchboard.io.FilePathResolver;

public final class SyncHelper {
    private static FilePathResolver filePathResolver;

    private SyncHelper() {
    }

    public static synchronized void init(FilePathResolver resolver) {
        filePathResolver = resolver;
    }
}
