package lorlerex.com.statistics.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * The records are kept on the phone in the statistics folder, one file a record type (NAME.txt), one
 * line a record, until they are uploaded.
 */
public class FileUtils {
    /** Guards the record files between the writers and the upload. */
    static final Object LOCK = new Object();

    public static File getCacheFile(Context context) {
        File dir = new File(context.getCacheDir(), "statistics");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static void writeFileCache(Context context, String filename, String log) {
        if (TextUtils.isEmpty(log)) {
            return;
        }
        File file = new File(getCacheFile(context), filename + ".txt");
        synchronized (LOCK) {
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                writer.write(log);
                writer.write("\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void writeAndUpload(Context context, String filename, String log) {
        writeFileCache(context, filename, log);
        UpLoadUtils.startUpload(new File(getCacheFile(context), filename + ".txt").getAbsolutePath(), "upload");
    }
}
