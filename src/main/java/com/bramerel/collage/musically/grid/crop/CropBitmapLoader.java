package com.bramerel.collage.musically.grid.crop;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * Decodes the image that CropView shows when it is given a path instead of a bitmap.
 */
public class CropBitmapLoader {

    /**
     * Decodes the file with the smallest power-of-two sample factor that brings its longer side
     * within the screen's longer side. A relative path is taken from basePath. sample[0] gets the
     * factor used and size[0] the longer side of the decoded bitmap (0 when nothing was decoded).
     */
    public static Bitmap decodeBitmap(String path, String basePath, int[] sample, int[] size) {
        File file = new File(path);
        // basePath is used only for relative paths; an absolute path ignores it.
        if (!file.isAbsolute()) file = new File(basePath, path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass, so no pixels are allocated. When the file can't be decoded the sizes
        // stay negative and the factor stays 1.
        BitmapFactory.decodeFile(file.getPath(), options);
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int maxSize = Math.max(metrics.widthPixels, metrics.heightPixels);
        int sampleSize = 1;
        // A 4000x3000 image on a 1080x1920 screen: 4000 and 2000 exceed 1920 and 1000 does not, so
        // the factor is 4.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > maxSize) {
            sampleSize *= 2;
        }
        // Must be reset, or the second decode would also return no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        sample[0] = sampleSize;
        size[0] = bitmap == null ? 0 : Math.max(bitmap.getWidth(), bitmap.getHeight());
        return bitmap;
    }

    /**
     * The folder relative image paths are taken from: the root of the external storage.
     */
    public static String getBasePath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
