/*
 * Packs every regular file under a directory into one zip archive, with entry names relative to
 * that directory and joined by "/". The static create builds an instance, and its private create
 * walks the tree through addFiles, which recurses into subdirectories and hands each file to
 * addFile, all writing into one shared ZipOutputStream. Directories get no entries of their own,
 * so an empty subdirectory does not appear in the archive.
 */
package com.day.j2ee.server;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipCreator {

    private final File directory;
    private final File file;

    public ZipCreator(File dir, File file) {
        this.directory = dir;
        this.file = file;
    }

    public static void create(File dir, File file) throws IOException {
        ZipCreator archiver = new ZipCreator(dir, file);
        archiver.create();
    }

    private void create() throws IOException {
        // The archive is created or truncated before any listing, so a failure partway through
        // leaves a partial archive on disk.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        try {
            // An empty prefix keeps top-level names bare, so dir/a.txt becomes "a.txt" and
            // dir/sub/b.txt becomes "sub/b.txt".
            addFiles("", directory, out);
            // Writing the central directory can fail too, e.g. on a full disk; finish() reports it.
            out.finish();
        } finally {
            try {
                out.close();
            } catch (IOException ignore) {
            }
        }
    }

    private void addFiles(String prefix, File subDir, ZipOutputStream out) throws IOException {
        // list() returns null for an unreadable directory.
        String[] names = subDir.list();
        if (names == null) {
            throw new IOException("Unable to list " + subDir);
        }
        for (int i = 0; i < names.length; i++) {
            File file = new File(subDir, names[i]);
            if (file.isDirectory()) {
                addFiles(prefix + names[i] + "/", file, out);
            } else {
                addFile(prefix + names[i], file, out);
            }
        }
    }

    private void addFile(String name, File file, ZipOutputStream out) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        // The declared size must match the bytes copied, or closeEntry throws a ZipException for a
        // file that changes while it is read.
        entry.setSize(file.length());
        out.putNextEntry(entry);

        InputStream in =
                new BufferedInputStream(new FileInputStream(file));
        byte[] data = new byte[32768];
        int i;
        try {
            while ((i = in.read(data)) > 0) {
                out.write(data, 0, i);
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }

        out.closeEntry();
    }

    public static void main(String[] args) throws Exception {
        // The first argument names the directory to pack and the second names the archive to
        // write.
        create(new File(args[0]), new File(args[1]));
    }
}
