/*
 * Covers the gallery's collection screen and helpers shared with other test classes. Files are
 * registered in the media store through ImagePathHandler. The grid lists only those in a
 * PhotoCollage folder, newest first, in two columns. From it the user can share a file, open a
 * fullscreen pager at the tapped position that handleBack closes, and delete both the row and the
 * file after confirming. Other tests cover rebinding a cell after a removal, an empty store, the
 * memory-based size cap and thumbnail rotation.
 */
package com.bramerel.collage.musically.grid.gallery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.providers.media.MediaProvider;
import com.bramerel.collage.musically.grid.collage.CollageUtils;
import com.bramerel.collage.musically.grid.collage.GalleryLauncher;
import com.bramerel.collage.musically.grid.collage.ImagePathHandler;
import com.bramerel.collage.musically.grid.loader.BitmapLoadTask;
import com.loldolls.onlinephotoeditor.camera.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CollectionFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FragmentActivity activity;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Writes an all-black RGB JPEG of the given size with ImageIO, creating the folder first; the
     * temporary file name keeps repeated calls from colliding.
     */
    public static File jpeg(File dir, int w, int h) throws Exception {
        dir.mkdirs();
        File file = File.createTempFile("img", ".jpg", dir);
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /**
     * Counts image rows whose _data column equals the file's absolute path; 1 after a single
     * registration and 0 after deletion.
     */
    public static int rows(Context context, File file) {
        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                "_data=?", new String[]{file.getAbsolutePath()}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Runs everything queued on the main looper, such as fragment transactions and posted load
     * results.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File saved(String folder, long modified) throws Exception {
        File file = jpeg(new File(tmp.getRoot(), folder), 40, 20);
        // Each file gets its own modification time before it is registered.
        file.setLastModified(modified);
        ImagePathHandler.handle(activity, file.getAbsolutePath());
        return file;
    }

    private CollectionFragment launch() {
        GalleryLauncher.launchCollection(activity, android.R.id.content, null, true);
        idle();
        return GalleryLauncher.findCollection(activity);
    }

    /**
     * Polls up to 200 times, 20 ms apart, until no cell still holds the loader's AsyncDrawable
     * placeholder; returns false if one remains after about 4 seconds.
     */
    private boolean thumbnailsShown(RecyclerView grid) throws Exception {
        boolean loading = true;
        for (int wait = 0; wait < 200 && loading; wait++, Thread.sleep(20)) {
            idle();
            loading = false;
            for (int i = 0; i < grid.getChildCount(); i++) {
                ImageView cell = grid.getChildAt(i).findViewById(R.id.item_collection_thumbnail);
                loading |= cell.getDrawable() instanceof BitmapLoadTask.AsyncDrawable;
            }
        }
        return !loading;
    }

    @Test
    public void myCollages() throws Exception {
        File older = saved("PhotoCollage", 1_000_000_000L);
        File newer = saved("PhotoCollage", 2_000_000_000L);
        // This DCIM file has the latest time but lies outside PhotoCollage, so the grid shows only
        // two cells.
        saved("DCIM", 3_000_000_000L);
        CollectionFragment fragment = launch();
        RecyclerView grid = fragment.getView().findViewById(R.id.rcv_collection);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getChildCount());
        assertTrue(thumbnailsShown(grid));

        grid.getChildAt(0).findViewById(R.id.imb_collection_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The first cell is the newer collage, and sharing sends its file URI.
        assertEquals(Uri.fromFile(newer), share.getParcelableExtra(Intent.EXTRA_STREAM));

        grid.getChildAt(1).findViewById(R.id.item_collection_thumbnail).performClick();
        idle();
        ViewPager pager = GalleryLauncher.findFullscreen(activity).getView().findViewById(R.id.vpg_fullscreen_img);
        // Tapping the second cell opens the pager at page 1. The fragment then reports that it can
        // handle Back, and handleBack closes the fullscreen view while leaving the collection
        // visible.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(fragment.canHandleBack());
        fragment.handleBack();
        idle();
        assertNull(GalleryLauncher.findFullscreen(activity));
        assertTrue(fragment.isVisible());

        grid.getChildAt(0).findViewById(R.id.imb_collection_delete).performClick();
        // The row stays until the dialog's positive button is pressed.
        assertEquals(1, rows(activity, newer));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, rows(activity, newer));
        // Confirming removes the newer collage's row and its file on disk, while the older row and
        // one grid cell remain.
        assertFalse(newer.exists());
        assertEquals(1, rows(activity, older));
        assertEquals(1, grid.getChildCount());

        fragment.getView().findViewById(R.id.gallery_header_back_button).performClick();
        idle();
        // The header's back button removes the collection fragment.
        assertNull(GalleryLauncher.findCollection(activity));
    }

    @Test
    public void aCellReboundAfterARemovalShowsItsNewImage() throws Exception {
        // Background work runs as soon as it is submitted, while the results are still delivered
        // through the main looper, so a bind's result waits until idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        List<ImageInfo> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Heights 20, 21 and 22 identify the three images.
            items.add(new ImageInfo(activity, "", 0, false, 7 + i, 0, jpeg(tmp.getRoot(), 40, 20 + i).getPath()));
        }
        CollectionAdapter adapter = new CollectionAdapter(activity, items);
        CollectionAdapter.ViewHolder holder = adapter.newViewHolder(new FrameLayout(activity), 0);
        adapter.bindItem(holder, 1);   // its result is still on the way
        adapter.removeItem(1);
        // After removing index 1, position 1 holds the third image, which is 20 + 2 = 22 high. The
        // pending result for the removed 21-pixel image must not replace it.
        adapter.bindItem(holder, 1);
        idle();
        assertEquals(22, ((BitmapDrawable) holder.thumbnail.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void emptyStoreShowsEmptyGrid() {
        RecyclerView grid = launch().getView().findViewById(R.id.rcv_collection);
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void sizesAndOrientation() throws Exception {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // With a 16 MB memory class, getMaxSize caps a request of 1500 at 1024 and returns a
        // request of 1000 unchanged.
        shadowOf(am).setMemoryClass(16);
        assertEquals(1024, CollageUtils.getMaxSize(activity, 1, 1500f));
        assertEquals(1000, CollageUtils.getMaxSize(activity, 1, 1000f));

        String path = jpeg(tmp.getRoot(), 400, 200).getPath();
        // A stored orientation of 90 swaps the sides, so the 400x200 file gives a 50x100 thumbnail
        // for size 150.
        Bitmap turned = new ImageInfo(activity, "", 0, false, 1, 90, path).getThumbnail(150);
        assertEquals(50, turned.getWidth());
        assertEquals(100, turned.getHeight());
        // The EXIF constructor with ROTATE_270 also swaps the sides; at size 400 the thumbnail is
        // 200 wide and 400 high.
        Bitmap exif = new ImageInfo(activity, ExifInterface.ORIENTATION_ROTATE_270, path).getThumbnail(400);
        assertEquals(200, exif.getWidth());
        assertEquals(400, exif.getHeight());
    }
}
