package com.daltaria.xiaoxin.service.topedu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.daltaria.xiaoxin.util.CommonTools;

import java.io.File;
import java.util.Locale;

/**
 * 调用其他应用打开文件: opens a downloaded file (courseware, documents, pictures, video) in an app
 * of the phone that shows its type, chosen by the file's extension.
 */
public class CallOtherOpeanFile {

    /**
     * When no app on the phone handles the type, the user gets a toast instead of a crash.
     */
    public void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The callers may pass the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), getMIMEType(file));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CommonTools.showToast(context, "没有可以打开此文件的应用");
        }
    }

    private String getMIMEType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // A name with no extension, or one ending in a dot such as "report.", falls back to the
        // wildcard type so any viewer may offer itself.
        if (dot < 0 || dot == name.length() - 1) {
            return "*/*";
        }
        // MimeTypeMap expects a lower-case extension without the dot, e.g. "PDF" becomes "pdf".
        String end = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
        return type == null ? "*/*" : type;
    }
}
