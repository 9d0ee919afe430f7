package com.shentu.commonlib.utils;

import java.io.File;

/**
 * File system helpers.
 */
public class FileUtil {
    /** Makes the folder at path when it does not exist yet (its parent must exist). */
    public static void createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // mkdir makes only the last folder and its result is not checked.
            dir.mkdir();
        }
    }
}
