/*
 * Exercises the photo picker activity against a media provider holding three 60-pixel-wide JPEGs
 * of heights 40, 41 and 42, with orientations 0, 90 and 180. One test waits for each cell's
 * thumbnail, ticks cells through both the picture and the box, and checks that Select returns the
 * ticked ids and orientations in id order. Another captures the thumbnail loads and runs them out
 * of order to check that a reused cell keeps its latest picture. The last covers Select with
 * nothing ticked, and Back.
 */
package com.bramerel.collage.musically.grid.collage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.providers.media.MediaProvider;
import com.bramerel.collage.musically.grid.gallery.CollectionFragmentTest;
import com.loldolls.onlinephotoeditor.camera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomPhotoGalleryActivityTest {

    /**
     * Row ids the provider assigns, taken from the last path segment of each insert URI and
     * indexed in insertion order.
     */
    private final long[] ids = new long[3];

    @Before
    public void addImages() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The heights 40 + i differ per image, so a bitmap's height tells which file it came from;
        // height 41 means the second image.
        int[] orientations = {0, 90, 180};
        for (int i = 0; i < 3; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, CollectionFragmentTest.jpeg(
                    RuntimeEnvironment.getApplication().getCacheDir(), 60, 40 + i).getPath());
            values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientations[i]);
            Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            ids[i] = Long.parseLong(uri.getLastPathSegment());
        }
    }

    private ActivityController<CustomPhotoGalleryActivity> start() {
        ActivityController<CustomPhotoGalleryActivity> controller =
                Robolectric.buildActivity(CustomPhotoGalleryActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private ViewGroup cell(Activity activity, int position) {
        GridView grid = activity.findViewById(R.id.grdImages);
        return (ViewGroup) grid.getChildAt(position);
    }

    @Test
    public void ticksOnBoxOrPictureReturnIdsAndOrientationsInIdOrder() throws Exception {
        CustomPhotoGalleryActivity activity = start().get();
        assertEquals(3, ((GridView) activity.findViewById(R.id.grdImages)).getChildCount());
        // each cell shows its photo's thumbnail, loaded off the UI thread
        for (int i = 0; i < 3; i++) {
            ImageView picture = (ImageView) cell(activity, i).getChildAt(0);
            // Thumbnails load off the main thread, so this idles the looper and sleeps 20 ms, at
            // most 200 times, or about 4 seconds, before the assertion.
            for (int wait = 0; wait < 200 && picture.getDrawable() == null; wait++, Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
        }
        cell(activity, 2).getChildAt(1).performClick();   // the box of the third image
        cell(activity, 0).getChildAt(0).performClick();   // the picture of the first one
        cell(activity, 1).getChildAt(1).performClick();   // ticked, then
        cell(activity, 1).getChildAt(1).performClick();   // unticked again
        // The ticks left are image 2, by its box, and image 0, by its picture; image 1 was ticked
        // and unticked. The expected arrays are therefore ids[0], ids[2] and orientations 0 and
        // 180.
        activity.findViewById(R.id.btnSelect).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertArrayEquals(new long[]{ids[0], ids[2]},
                shadowOf(activity).getResultIntent().getLongArrayExtra("photoId"));
        assertArrayEquals(new int[]{0, 180},
                shadowOf(activity).getResultIntent().getIntArrayExtra("photoOri"));
    }

    @Test
    public void aRecycledCellKeepsItsNewPictureWhenTheOldOneLoadsLater() {
        List<Runnable> loads = new ArrayList<>();
        // Every runnable the async tasks submit is kept in loads instead of running, so the test
        // chooses the order in which the loads finish.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        CustomPhotoGalleryActivity activity = start().get();
        GridView grid = activity.findViewById(R.id.grdImages);
        // A null convertView makes getView create a cell for position 0; handing that cell back
        // for position 1 rebinds it as a recycled view.
        ViewGroup cell = (ViewGroup) grid.getAdapter().getView(0, null, grid);
        grid.getAdapter().getView(1, cell, grid);
        loads.clear();   // the grid's own cells
        // The same cell is bound to image 0 and then to image 1, which queues loads at indexes 0
        // and 1. Running the newer load first and the stale one last must still leave image 1's
        // picture, which is 41 pixels high.
        grid.getAdapter().getView(0, cell, grid);
        grid.getAdapter().getView(1, cell, grid);
        loads.get(1).run();
        loads.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView picture = (ImageView) cell.getChildAt(0);
        assertEquals(41, ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void selectWithNothingTickedStaysAndBackCancels() {
        // With nothing ticked, Select keeps the activity open and shows the toast; Back then
        // finishes it with RESULT_CANCELED.
        CustomPhotoGalleryActivity activity = start().get();
        activity.findViewById(R.id.btnSelect).performClick();
        assertFalse(activity.isFinishing());
        assertEquals("Please select at least one image", ShadowToast.getTextOfLatestToast());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
