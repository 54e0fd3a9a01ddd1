package book.utils;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 获取文件扩展名: the text after the last dot, e.g. "docx" for "a.docx". A name without a dot
     * comes back unchanged.
     */
    public static String getExtensionName(String filename) {
        if (filename != null && filename.length() > 0) {
            int dot = filename.lastIndexOf('.');
            if (dot > -1 && dot < filename.length() - 1) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }
}
