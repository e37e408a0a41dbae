package com.bramerel.collage.musically.grid.collage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Records a saved image in the media store, so that the My collages screen lists it.
 */
public class ImagePathHandler {

    /**
     * Inserts a row for path unless the media store already holds one.
     */
    public static void handle(Context context, String path) {
        ContentResolver resolver = context.getContentResolver();
        // Matches the stored path string exactly, so the same file under another spelling of its
        // path gets a second row.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);
        // Any matching row counts as held; the cursor is closed before inserting either way.
        boolean held = cursor != null && cursor.moveToFirst();
        if (cursor != null) {
            cursor.close();
        }
        if (!held) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            // Always recorded as JPEG, whatever the file holds.
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }
}
