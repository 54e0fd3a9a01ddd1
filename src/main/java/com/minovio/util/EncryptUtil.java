/*
 * Computes MD5 digests as hex text, either for a string or for a file read in chunks. The string
 * form can be lowercase or uppercase, and the 16-character form is cut from the 32-character one.
 * The file form pads the BigInteger output back to 32 characters. Null, empty or unreadable input
 * gives an empty string.
 */
package com.minovio.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtil {



    /**
     * 产生32位的MD5校验码
     *
     * @param strSource 加密字符串
     * @param isU       是否转化为大写
     * @return String
     */
    public static String MD5StringTo32Bit(String strSource,
                                          boolean isU) throws Exception {
        String result = "";
        MessageDigest md = null;
        // 声明信息摘要器
        if (strSource != null) {
            // The digest is taken over strSource.getBytes(), which uses the platform default
            // charset, so non-ASCII text hashes according to that encoding.
            md = MessageDigest.getInstance("MD5");
            // 计算摘要
            byte bytTemp[] = md.digest(strSource.getBytes());
            int i;
            StringBuffer sbfHexStr = new StringBuffer();
            for (int j = 0; j < bytTemp.length; j++) {
                i = bytTemp[j];
                // Java bytes are signed, so adding 256 maps, for example, byte -1 to 255, which
                // then prints as ff instead of a negative value.
                if (i < 0) {
                    i += 256;
                }
                String strTemp = Integer.toHexString(i);
                // Each byte must give exactly two hex characters, for example 10 gives a and
                // becomes 0a, so 16 bytes make 32 characters.
                if (strTemp.length() == 1) {
                    strTemp = "0" + strTemp;
                }
                sbfHexStr.append(strTemp);
            }
            result = sbfHexStr.toString();// 字符串表示结果
        }
        return isU ? result.toUpperCase() : result.toLowerCase();
    }

    /**
     * Returns the middle 16 hex characters, indexes 8 to 23, of the 32-character digest, with the
     * same case rule. Null input yields an empty 32-bit result, so it falls to the empty return.
     */
    public static String MD5StringTo16Bit(String strSource,
                                          boolean isU) throws Exception {
        String str = MD5StringTo32Bit(strSource, isU);
        if (str.length() == 32) {
            return str.substring(8, 24);
        } else {
            return "";
        }
    }

    public static String getFileMd5(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        File file = new File(path);
        return getFileMd5(file);
    }

    /**
     * 获取文件的md5，这种方法比较耗时
     */
    public static String getFileMd5(File file) {
        MessageDigest md = null;
        RandomAccessFile in = null;

        try {
            md = MessageDigest.getInstance("MD5");

            if (file == null) {
                return "";
            }

            // A directory passes this check, but opening it with RandomAccessFile throws
            // FileNotFoundException, which ends in an empty result.
            if (!file.exists()) {
                return "";
            }
            in = new RandomAccessFile(file, "r");
            // 分批读取文件，每批计入 MD5，读大文件不容易内存溢出
            byte[] buf = new byte[10 * 1024 * 1024]; // 10M
            int len = -1;
            while ((len = in.read(buf)) != -1) {
                md.update(buf, 0, len);
            }

            //将字节流转换成16进制字符串
            String md5Value = new BigInteger(1, md.digest()).toString(16);
            //BigInteger会自动把最高位的0去掉，所以不一定是32个字符，如果不是32个字符，
            //则在最前面补0
            while (md5Value.length() < 32) {
                // For example, a digest whose first byte is 0x00 renders as 30 characters and gets
                // two zeros added here.
                md5Value = "0" + md5Value;
            }
            return md5Value;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // This is reached only after a caught exception, so each failure ends in an empty string.
        return "";
    }

}
