/*
 * Static helpers that share no state: a screen-size check for tablets, a Base64-to-text decoder,
 * and a pair that writes an object to a file with Java serialization and reads it back.
 * restoreObject returns what saveObject last stored at the same path, so both sides must use the
 * same path and the saved type must be Serializable.
 */
package com.sytanix.hainan.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 工具类
 */
public class Utils {

    /**
     * 是否平板: a large or xlarge screen.
     */
    public static boolean isPad(Context context) {
        // Masking keeps only the size bits of screenLayout; the size constants rise from small
        // through normal and large to xlarge, so the >= test covers the last two.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Base64解码 to UTF-8 text; "" when the text is null or not Base64.
     */
    public static String getFromBase64(String str) {
        try {
            return new String(Base64.decode(str, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 序列化对象到文件. Missing folders are created; a failed write is only logged.
     */
    public static void saveObject(String path, Object obj) {
        ObjectOutputStream out = null;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // FileOutputStream replaces an existing file, so each save overwrites the object
            // stored earlier at that path.
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(obj);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 从文件反序列化对象; null when the file is missing or cannot be read back.
     */
    public static Object restoreObject(String path) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(path));
            // The caller gets a plain Object and must cast it to the saved type; any exception
            // from opening or reading falls to the catch below and yields null.
            return in.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
