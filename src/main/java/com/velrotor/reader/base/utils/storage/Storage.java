package com.velrotor.reader.base.utils.storage;

import com.velrotor.reader.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files the app keeps (pages, covers, images, stored RSS and info HTML), addressed by a key such
 * as a relative path or a URL, under the app's files folder.
 */
public class Storage {

    private final File root;

    public Storage(File root) {
        this.root = root;
    }

    public static Storage getInstance() {
        return new Storage(new File(Application.getAppContext().getFilesDir(), "storage"));
    }

    /** The file for a key; characters that can't stand in a path become '_'. */
    public File getFile(String key) {
        // ".." never survives, so no path segment names a parent folder; e.g. "a b/../c?.jpg"
        // becomes "a_b/_/c_.jpg".
        String path = key.replaceAll("[^A-Za-z0-9._/-]", "_").replace("..", "_");
        // Keeps the key relative to root: "/covers/1.jpg" and "covers/1.jpg" name the same file.
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return new File(root, path);
    }

    public boolean exists(String key) {
        // A directory of that name does not count.
        return getFile(key).isFile();
    }

    public File save(InputStream in, String key) throws IOException {
        File file = getFile(key);
        File parent = file.getParentFile();
        // Missing folders are created first; mkdirs returning false ends the save.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        // An existing file is overwritten; the input stream is left open for the caller.
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    public boolean delete(String key) {
        return getFile(key).delete();
    }
}
