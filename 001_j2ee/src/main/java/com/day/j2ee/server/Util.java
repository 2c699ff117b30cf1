package com.day.j2ee.server;

import java.io.File;
import java.nio.file.Files;

/**
 * The <code>Util</code> class provides static utility methods for cleaning
 * up directories.
 *
 */
public abstract class Util {

    /**
     * Cleans up the given <code>dir</code> by removing all contents. If the
     * given <code>dir</code> is a file (not a directory) it is ignored.
     * Subdirectories are removed recursively.
     *
     * @param dir The <code>File</code> indicating the directory to clean up.
     * @return <code>true</code> if <code>dir</code> cannot be listed or if
     *   all required removals where successful.
     */
    public static boolean clean(File dir) {
        // listFiles() returns null when dir is not a directory or can't be read; that counts as
        // nothing to clean.
        File[] files = dir.listFiles();
        if (files == null) {
            return true;
        }

        boolean ok = true;
        for (int i=0; i < files.length; i++) {
            File f = files[i];
            // Deletion carries on after a failure; one false result is reported for the whole run.
            // A link to a directory is removed as a file, so nothing outside dir is touched.
            if (f.isDirectory() && !Files.isSymbolicLink(f.toPath())) {
                if (!rmdir(f)) {
                    ok = false;
                }
            } else if (!f.delete()) {
                ok = false;
            }
        }

        return ok;
    }

    /**
     * Recursively removes a directory <code>dir</code> and all its content.
     *
     * @param dir The <code>File</code> indicating the directory to remove.
     * @return <code>true</code> if the given <code>dir</code> cannot be listed
     *   or if all removals are successful.
     */
    public static boolean rmdir(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return true;
        }

        boolean ok = true;
        for (int i=0; i < files.length; i++) {
            File f = files[i];
            if (f.isDirectory() && !Files.isSymbolicLink(f.toPath())) {
                if (!rmdir(f)) {
                    ok = false;
                }
            } else if (!f.delete()) {
                ok = false;
            }
        }

        // remove the now empty directory too
        if (!dir.delete()) {
            ok = false;
        }
        return ok;
    }
}
