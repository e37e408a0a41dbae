/*
 * Checks LightFilterHelper and its curve tables on a 16x16 colour gradient. Every filter is
 * applied in turn to a fresh copy of the gradient, and each result's pixel array must be new.
 * buildCurveTable is checked for passing through its points, clamping its output and holding flat
 * ends. Three filters are spot-checked for the colour effect their files should give.
 */
package com.bramerel.collage.musically.grid.lightfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightFilterHelperTest {

    /**
     * Every pixel gets its own colour: red rises 16 per column, green 16 per row, and blue falls 8
     * per step of either. For example, (0,0) is rgb(0,0,255) and (15,15) is rgb(240,240,15). Any
     * filter that changes colours therefore changes the array.
     */
    private static Bitmap colours() {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                bitmap.setPixel(x, y, Color.rgb(x * 16, y * 16, 255 - x * 8 - y * 8));
            }
        }
        return bitmap;
    }

    /**
     * Returns row-major ARGB ints, with the stride set to the width so rows do not overlap.
     * Arrays.toString of this array serves as the fingerprint of a look.
     */
    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void all49FiltersLoadAndNoTwoLookTheSame() {
        LightFilterHelper helper = new LightFilterHelper(RuntimeEnvironment.getApplication());
        // Fixes the number of filters the helper loads at 49, matching the loop bound below.
        assertEquals(49, helper.filters.size());
        Set<String> looks = new HashSet<>();
        // The unfiltered gradient is stored first, so a filter that leaves the image unchanged
        // also fails.
        looks.add(Arrays.toString(pixels(colours())));
        for (int i = 0; i < 49; i++) {
            Bitmap bitmap = colours();
            helper.applyFilterAt(bitmap, i);
            // Set.add returns false for a duplicate fingerprint, so two filters with identical
            // output fail with the later index in the message.
            assertTrue("filter " + i, looks.add(Arrays.toString(pixels(bitmap))));
        }
    }

    @Test
    public void buildCurveTablePassesThroughItsPointsWithin0To255() {
        // The y values swing 10, 250, 5, 240, which makes this a non-monotonic curve. Smooth
        // interpolation between such points can overshoot, so the range check below is meaningful.
        CurvePoint[] points = {new CurvePoint(30, 10), new CurvePoint(60, 250),
                new CurvePoint(120, 5), new CurvePoint(200, 240)};
        int[] table = new int[256];
        LightFilterHelper.buildCurveTable(points, table);
        for (CurvePoint point : points) {
            // The table is indexed by the point's x, and each control point must land on its
            // rounded y exactly.
            assertEquals(Math.round(point.y), table[point.x]);
        }
        for (int x = 0; x < 256; x++) {
            assertTrue(table[x] >= 0 && table[x] <= 255);
        }
        // Entries before the first point take its y (10), and entries after the last point take
        // its y (240). The curve stays flat at both ends.
        assertEquals(10, table[0]);
        assertEquals(240, table[255]);
        // a last point at 255 sets that entry too
        LightFilterHelper.buildCurveTable(new CurvePoint[]{new CurvePoint(0, 30), new CurvePoint(255, 225)}, table);
        assertEquals(225, table[255]);
        // The bw5 resource, once loaded, is expected to hold 225 at the last entry of its master
        // curve.
        assertEquals(225, LightFilter.load(RuntimeEnvironment.getApplication(),
                com.loldolls.onlinephotoeditor.camera.R.raw.bw5).masterCurve[255]);
    }

    @Test
    public void filtersChangePixelsAsTheirFilesSay() {
        LightFilterHelper helper = new LightFilterHelper(RuntimeEnvironment.getApplication());
        Bitmap bw = colours();
        // Filter 34 must give pure grey, with red, green and blue equal in every pixel. The corner
        // check then shows the tones are still kept apart.
        helper.applyFilterAt(bw, 34);
        for (int pixel : pixels(bw)) {
            assertEquals(Color.red(pixel), Color.green(pixel));
            assertEquals(Color.green(pixel), Color.blue(pixel));
        }
        assertNotEquals(Color.red(bw.getPixel(0, 0)), Color.red(bw.getPixel(15, 15)));

        Bitmap grey = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(128, 128, 128));
        // On mid-grey, filter 7 must tint toward pink, with red above blue and blue above green.
        helper.applyFilterAt(grey, 7);
        int pink = grey.getPixel(8, 8);
        assertTrue(Color.red(pink) > Color.blue(pink) && Color.blue(pink) > Color.green(pink));

        // The bitmap was changed in place by the previous filter, so it is refilled with grey
        // first.
        grey.eraseColor(Color.rgb(128, 128, 128));
        helper.applyFilterAt(grey, 28);
        // After filter 28, the corner's red must be more than 40 below the centre's, so the edges
        // come out darker.
        assertTrue(Color.red(grey.getPixel(0, 0)) < Color.red(grey.getPixel(8, 8)) - 40);
    }
}
