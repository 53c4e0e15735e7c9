package com.example.library.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked content:// Uri into a readable file path.
 */
public class FileUtils {

    /**
     * file:// gives its path. content:// gives the MediaStore _data path when that file can be
     * read, otherwise the stream is copied into a new file in the app cache and that copy's path
     * is returned.
     * Null when the Uri cannot be opened.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataIndex >= 0) {
                    String data = cursor.getString(dataIndex);
                    if (data != null && new File(data).canRead()) {
                        return data;
                    }
                }
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) {
                    name = cursor.getString(nameIndex);
                }
            }
        } catch (Exception e) {
            MyLog.e(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The time prefix keeps two picks with the same display name from overwriting each other.
        File file = new File(context.getCacheDir(),
                System.currentTimeMillis() + (name == null ? "" : "_" + new File(name).getName()));
        InputStream is = null;
        OutputStream os = null;
        try {
            is = resolver.openInputStream(uri);
            if (is == null) {
                return null;
            }
            os = new FileOutputStream(file);
            byte[] bytes = new byte[8192];
            int length;
            while ((length = is.read(bytes)) != -1) {
                os.write(bytes, 0, length);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            MyLog.e(e.getMessage());
            return null;
        } finally {
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (Exception e) {
                MyLog.e(e.getMessage());
            }
        }
    }
}
