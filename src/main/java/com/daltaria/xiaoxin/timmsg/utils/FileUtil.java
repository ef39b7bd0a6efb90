package com.daltaria.xiaoxin.timmsg.utils;

import com.daltaria.xiaoxin.config.Global;

import java.io.File;
import java.io.IOException;

/**
 * 聊天用的临时文件（拍照、录音），放在 Global.filePath 下的 temp 目录
 */
public class FileUtil {

    public enum FileType {
        IMG, VIDEO, FILE
    }

    private FileUtil() {
    }

    private static File tempDir() {
        // The path is joined with no separator, so Global.filePath must end with one.
        File dir = new File(Global.filePath + "temp");
        // mkdirs also returns false when the directory already exists, so it runs only when the
        // directory is missing.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    /**
     * 新的临时文件，目录不能创建时为 null
     */
    public static File getTempFile(FileType type) {
        File dir = tempDir();
        if (dir == null) {
            return null;
        }
        String suffix;
        switch (type) {
            case IMG:
                suffix = ".jpg";
                break;
            case VIDEO:
                suffix = ".mp4";
                break;
            default:
                suffix = "";
                break;
        }
        try {
            // createTempFile needs a prefix of at least 3 characters; "img", "video" and "file"
            // all qualify. The names look like "video<digits>.mp4". FILE gets no extension,
            // because "" is passed rather than null.
            return File.createTempFile(type.name().toLowerCase(), suffix, dir);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 临时目录下名为 fileName 的文件的路径，目录不能创建时为 null
     */
    public static String getCacheFilePath(String fileName) {
        File dir = tempDir();
        // The file is not created, and the same name always gives the same path, so a later writer
        // overwrites it.
        return dir == null ? null : new File(dir, fileName).getAbsolutePath();
    }
}
