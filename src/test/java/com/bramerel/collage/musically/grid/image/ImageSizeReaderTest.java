/*
 * Checks ImageSizeReader.readSize on three kinds of input. A missing file gives null, and an empty
 * file that will not decode gives (-1, -1). A real PNG gives its size, shrunk to fit the limit
 * with its shape kept.
 */
package com.bramerel.collage.musically.grid.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSizeReaderTest {

    @Test
    public void missingFileUnreadableFileAndSizeWithinTheLimit() throws IOException {
        assertNull(ImageSizeReader.readSize(new File("/no/such/file.jpg"), 100));
        File text = File.createTempFile("text", ".jpg");
        // createTempFile leaves the file empty, so it exists but holds no image. The expected
        // result is the (-1, -1) marker, not the null used for a missing file.
        assertEquals(new Point(-1, -1), ImageSizeReader.readSize(text, 100));
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A 400x200 image with limit 100 is scaled down by 4, so the 400 side meets the limit and
        // the 200 side follows to 50.
        assertEquals(new Point(100, 50), ImageSizeReader.readSize(photo, 100));
        // A limit of 1000 is above both sides, so the size comes back unscaled.
        assertEquals(new Point(400, 200), ImageSizeReader.readSize(photo, 1000));
    }
}
