package com.sytanix.hainan.apkupdate;

import java.io.File;

/**
 * APK文件工具
 */
public class MNUtils {

    /**
     * Lets every app read the downloaded APK, so the package installer can open it.
     */
    public static void changeApkFileMode(File file) {
        file.setReadable(true, false);
    }
}
