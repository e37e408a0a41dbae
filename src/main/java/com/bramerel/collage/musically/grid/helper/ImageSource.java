package com.bramerel.collage.musically.grid.helper;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.loldolls.onlinephotoeditor.camera.R;

import java.io.File;

/**
 * The photo the user chose: turns a picked image Uri into a file path and tells the listener.
 */
public class ImageSource {

    public String path;
    private final Activity activity;
    private OnSelectListener listener;

    public interface OnSelectListener {
        void onImageReady();
    }

    public ImageSource(Activity activity) {
        this.activity = activity;
    }

    public void setOnImageSelectedListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * A file Uri gives its path; a content Uri is looked up in the media store for its _data. A
     * result with no existing image file only shows a toast.
     */
    public void loadFromIntent(Intent data) {
        // A null intent, or one without data, falls through to the toast.
        Uri uri = data == null ? null : data.getData();
        String found = null;
        // Schemes other than file and content also end in the toast.
        if (uri != null && "file".equals(uri.getScheme())) {
            found = uri.getPath();
        } else if (uri != null && "content".equals(uri.getScheme())) {
            Cursor cursor = activity.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // _data can be null, which also ends in the toast.
                    found = cursor.getString(0);
                }
                cursor.close();
            }
        }
        // The file must exist as a regular file when checked.
        if (found == null || !new File(found).isFile()) {
            Toast.makeText(activity, R.string.image_source_no_image, Toast.LENGTH_SHORT).show();
            return;
        }
        // path changes only on success, so a failed pick keeps the earlier one. It is set before
        // the listener reads it.
        path = found;
        if (listener != null) {
            listener.onImageReady();
        }
    }
}
