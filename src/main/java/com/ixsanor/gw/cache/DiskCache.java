package com.ixsanor.gw.cache;

import java.io.File;

/**
 * File operations on the cache directory.
 */
public class DiskCache {

    /**
     * Deletes everything inside the directory and keeps the directory itself. A null path, or one
     * that is not a directory, is left alone.
     */
    public static void clearDirectory(String dirPath) {
        if (dirPath == null) {
            return;
        }
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            delete(file);
        }
    }

    private static void delete(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    delete(child);
                }
            }
        }
        file.delete();
    }
}
