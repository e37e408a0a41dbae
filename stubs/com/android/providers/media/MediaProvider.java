// Stand-in for Android's media provider (authority "media"), which Robolectric lacks: image rows
// in SQLite, answering query, insert and delete (which deletes the rows' files too) on the images
// and files Uris, a row's image type, and opening a row's file. Runs and tests register it; the
// app's manifest does not, as a device has its own.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;

public class MediaProvider extends ContentProvider {

    private static final String TABLE = "files";
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null name gives an in-memory database, so rows last only as long as this provider. A
        // device's media provider keeps them on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                        + " bucket_id INTEGER, bucket_display_name TEXT, orientation INTEGER DEFAULT 0,"
                        + " date_modified INTEGER, mime_type TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** A Uri ending in a row id (…/media/7) narrows the selection to that row. */
    private static boolean byId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+");
    }

    private static String select(Uri uri, String selection) {
        if (!byId(uri)) {
            return selection;
        }
        return selection == null ? "_id=?" : "(" + selection + ") AND _id=?";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (!byId(uri)) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[n + 1];
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, all, 0, n);
        }
        all[n] = uri.getLastPathSegment();
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, select(uri, selection),
                args(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String data = row.getAsString("_data");
        if (data != null) {
            File file = new File(data);
            File folder = file.getParentFile();
            if (folder != null && !row.containsKey("bucket_id")) {
                row.put("bucket_id", folder.getAbsolutePath().toLowerCase().hashCode());
                row.put("bucket_display_name", folder.getName());
            }
            if (!row.containsKey("date_modified")) {
                row.put("date_modified", file.lastModified() / 1000);
            }
        }
        long id = helper.getWritableDatabase().insert(TABLE, null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    /** Deletes the rows and, as a device's media provider does, their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = query(uri, new String[]{"_data"}, selection, selectionArgs, null);
        while (cursor.moveToNext()) {
            if (cursor.getString(0) != null) {
                new File(cursor.getString(0)).delete();
            }
        }
        cursor.close();
        int count = helper.getWritableDatabase().delete(TABLE, select(uri, selection), args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // This updates nothing and reports 0 rows, unlike a device's media provider, which updates
        // matching rows.
        return 0;
    }

    /** A row's own mime_type, or else the type its file name tells; null for a Uri of no row. */
    @Override
    public String getType(Uri uri) {
        if (!byId(uri)) {
            return null;
        }
        Cursor cursor = query(uri, new String[]{"mime_type", "_data"}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            String type = cursor.getString(0);
            return type != null ? type : URLConnection.guessContentTypeFromName(cursor.getString(1));
        } finally {
            cursor.close();
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor cursor = query(uri, new String[]{"_data"}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            // The mode is ignored and the file always opens read-only, while a device's provider
            // also honours write modes.
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        } finally {
            cursor.close();
        }
    }
}
