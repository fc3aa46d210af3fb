package com.belrozo.yuanpei.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtils {

    /** The file path behind a picked file:// or content:// Uri, or "" when it has none. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other scheme, and a null scheme, gets "".
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return "";
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor c = context.getContentResolver().query(uri, projection, null, null, null);
        if (c == null) {
            return "";
        }
        try {
            int column = c.getColumnIndex(projection[0]);
            // A provider without a DATA column (index -1), an empty cursor and a null value all
            // give "", and the finally block closes the cursor in every case.
            String path = column >= 0 && c.moveToFirst() ? c.getString(column) : null;
            return path == null ? "" : path;
        } finally {
            c.close();
        }
    }
}
