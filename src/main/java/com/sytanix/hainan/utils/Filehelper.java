package com.sytanix.hainan.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.sytanix.hainan.MyApplication;

import java.io.File;

/**
 * 下载文件的辅助方法
 */
public class Filehelper {

    private static Filehelper instance;

    private Filehelper() {
    }

    public static synchronized Filehelper getInstance() {
        if (instance == null) {
            instance = new Filehelper();
        }
        return instance;
    }

    /**
     * 获取文件扩展名: the text after the last dot, e.g. "mp4" for ".../a.mp4". A name without a dot
     * comes back unchanged.
     */
    public String getExtensionName(String filename) {
        if (filename != null && filename.length() > 0) {
            int dot = filename.lastIndexOf('.');
            if (dot > -1 && dot < filename.length() - 1) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    /**
     * 判断文件是否存在
     */
    public boolean fileIsExists(String path) {
        return new File(path).exists();
    }

    /**
     * 文件或文件夹的大小, as display text in the same form as the download progress ("12.34 MB").
     */
    public String getFileOrFilesSize(String path) {
        File file = new File(path);
        long size = file.isDirectory() ? getFolderSize(file) : file.length();
        return Formatter.formatFileSize(MyApplication.getContext(), size);
    }

    private long getFolderSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? getFolderSize(f) : f.length();
            }
        }
        return size;
    }

    /**
     * 手机内部存储可用空间, in bytes.
     */
    public long getAvailableInternalMemorySize(Context context) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * 删除文件或文件夹: a folder is emptied and then removed itself.
     */
    public void deleteAllFiles(File root) {
        File[] files = root.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteAllFiles(f);
            }
        }
        root.delete();
    }

    /**
     * 文件夹中扩展名为 extension 的文件个数 (0 when the folder does not exist).
     */
    public int GetMp4Num(String dir, String extension) {
        int num = 0;
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().endsWith("." + extension)) {
                    num++;
                }
            }
        }
        return num;
    }

    /**
     * 文件夹中不以 tempSuffix 结尾的文件个数, so unfinished downloads are left out.
     */
    public int GetNotTempNum(String dir, String tempSuffix) {
        int num = 0;
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && !f.getName().endsWith(tempSuffix)) {
                    num++;
                }
            }
        }
        return num;
    }
}
