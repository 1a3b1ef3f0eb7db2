// Stand-in for Instabug's internal.storage.FileUtils (the Instabug SDK is not served): attachment files.
package com.instabug.library.internal.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.instabug.library.util.InstabugSDKLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    // The file path behind a file: or media content: uri, or null when it has none.
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }

    // Copies the file into the attachments directory; returns the copy's uri, or the given uri when copying fails.
    public static Uri copyToAttachmentsDir(Context context, Uri uri) {
        File target = new File(getAttachmentsDirectory(context), System.currentTimeMillis() + "_" + uri.getLastPathSegment());
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
            return Uri.fromFile(target);
        } catch (IOException e) {
            InstabugSDKLogger.e(FileUtils.class, "Copying " + uri + " failed", e);
            return uri;
        }
    }

    public static File getAttachmentsDirectory(Context context) {
        File directory = new File(context.getCacheDir(), "instabug_attachments");
        directory.mkdirs();
        return directory;
    }
}
