/*
 * Where the app keeps its files: stored resources, and changes made offline that wait to be sent.
 */
package com.brivitra.switchboard.io;

import com.brivitra.switchboard.Identifier;

import java.io.File;

public interface FilePathResolver {
    File getPendingFolder();

    File getResourceFile(Identifier identifier);
}
