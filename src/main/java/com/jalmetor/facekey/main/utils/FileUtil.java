/*
 * Removes file trees depth-first and writes text to a file, creating any missing parent
 * directories first.
 */
package com.jalmetor.facekey.main.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {
    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void deleteFile(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, so the recursion stops there
        // and only the delete runs.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children are deleted first because a directory can be deleted only when it is empty. A
        // failed delete is silently ignored.
        file.delete();
    }

    public static void writeToFile(String content, String path, boolean append) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        // append false truncates the file. FileWriter encodes with the platform default charset.
        try (FileWriter writer = new FileWriter(file, append)) {
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
