/*
 * Builds a directory path by appending the directory string resource directly to the external
 * storage root path.
 */
package com.bramerel.collage.musically.grid.storage;

import android.content.Context;
import android.os.Environment;

import com.loldolls.onlinephotoeditor.camera.R;

public class StoragePath {

    public static String getDirectoryPath(Context context) {
        return Environment.getExternalStorageDirectory().toString() + context.getString(R.string.directory);
    }
}
