package com.bramerel.collage.musically.grid.image;

import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.File;

/**
 * Reads an image file's size without decoding its pixels.
 */
public class ImageSizeReader {

    /**
     * Null when the file is missing, (-1, -1) when it is not a decodable image, else the image's
     * size scaled down, keeping its ratio, so that neither side exceeds maxSize.
     */
    public static Point readSize(File file, int maxSize) {
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // A failed bounds decode leaves the sizes at zero or below.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return new Point(-1, -1);
        }
        // Never scales up. 4000x3000 with maxSize 1000 gives scale 0.25 and a size of 1000x750.
        float scale = Math.min(1f, maxSize / (float) Math.max(options.outWidth, options.outHeight));
        return new Point(Math.round(options.outWidth * scale), Math.round(options.outHeight * scale));
    }
}
