package com.day.j2ee.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts a zip file into a directory: the inverse of {@link ZipCreator}.
 */
public class ZipExtractor {

    private ZipExtractor() {
        // static only
    }

    /**
     * Extracts every entry of the archive below the target directory,
     * creating the directory and the parent directories of every entry.
     * @param archive the zip file
     * @param targetDir the directory to extract into
     * @throws IOException if reading or writing fails, or an entry would
     *         leave the target directory
     */
    public static void extract(File archive, File targetDir) throws IOException {
        // The canonical form resolves "..", "." and symbolic links, so the prefix test below
        // compares real paths.
        File root = targetDir.getCanonicalFile();
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new IOException("Unable to create directory " + root);
        }
        // The trailing separator keeps a sibling such as "/tmp/out2" from passing as inside
        // "/tmp/out". It also means an entry that resolves to the root itself is rejected.
        String rootPath = root.getPath() + File.separator;
        ZipFile zip = new ZipFile(archive);
        try {
            Enumeration entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                // For example, an entry named "../x" resolves beside the root, fails the test and
                // aborts the whole extraction. Entries already written stay on disk.
                File file = new File(root, entry.getName()).getCanonicalFile();
                if (!file.getPath().startsWith(rootPath)) {
                    throw new IOException("Entry outside target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!file.isDirectory() && !file.mkdirs()) {
                        throw new IOException("Unable to create directory " + file);
                    }
                    continue;
                }
                // Archives may omit directory entries, so the parent of every file is created on
                // demand.
                File parent = file.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("Unable to create directory " + parent);
                }
                InputStream in = zip.getInputStream(entry);
                try {
                    // An existing file at the same path is overwritten.
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[32768];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
        } finally {
            zip.close();
        }
    }
}
