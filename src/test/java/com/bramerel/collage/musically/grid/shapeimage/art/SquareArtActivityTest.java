/*
 * Runs SquareArtActivity from a photo path and a MAX_SIZE extra. The start helper here is also
 * used by FilterToolTest. The tests check that saving writes the square into the app's storage
 * folder and hands it to SaveActivity, after which My collages lists it. They also check that an
 * undecodable file closes the activity with a toast, and that decodePhoto scales to the limit and
 * applies EXIF rotation.
 */
package com.bramerel.collage.musically.grid.shapeimage.art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.android.providers.media.MediaProvider;
import com.bramerel.collage.musically.grid.collage.GalleryLauncher;
import com.bramerel.collage.musically.grid.collage.SaveActivity;
import com.bramerel.collage.musically.grid.storage.StoragePath;
import com.loldolls.onlinephotoeditor.camera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SquareArtActivityTest {

    /**
     * Registers MediaProvider under "media" for the save and My collages steps.
     */
    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /**
     * Writes a plain JPEG of the given size to a temp file, and returns it so tests can load it or
     * edit its EXIF.
     */
    static File writeJpeg(int width, int height) throws IOException {
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Passes the path and a MAX_SIZE of 1500 as the activity expects from its callers. setup()
     * runs create through resume, so the photo is decoded by the time this returns.
     */
    public static SquareArtActivity start(File photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SquareArtActivity.class)
                .putExtra("selectedImagePath", photo.getAbsolutePath()).putExtra("MAX_SIZE", 1500);
        return Robolectric.buildActivity(SquareArtActivity.class, intent).setup().get();
    }

    @Test
    public void saveWritesTheSquareIntoTheAppFolderAndItShowsInMyCollages() throws IOException {
        SquareArtActivity activity = start(writeJpeg(300, 200));
        // 300x200 is below the 1500 limit, so the width is kept.
        assertEquals(300, activity.bitmap.getWidth());
        activity.findViewById(R.id.square_art_save).performClick();

        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        File saved = new File(save.getStringExtra("imagePath"));
        // The saved file must sit directly in the directory that StoragePath gives for the app.
        assertEquals(StoragePath.getDirectoryPath(activity), saved.getParent());
        assertTrue(saved.length() > 0);

        // Running SaveActivity on its intent comes before opening My collages, and afterwards the
        // collection is expected to list one item.
        Robolectric.buildActivity(SaveActivity.class, save).setup();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A bare FragmentActivity hosts the collection in its content view, so no app screen is
        // needed to check the list.
        GalleryLauncher.launchCollection(host, android.R.id.content, null, true);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = GalleryLauncher.findCollection(host).getView().findViewById(R.id.rcv_collection);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void anUndecodablePhotoShowsAToastAndFinishes() throws IOException {
        File notAnImage = File.createTempFile("text", ".jpg");
        SquareArtActivity activity = start(notAnImage);
        // An empty temp file cannot be decoded, so the activity finishes during setup after
        // showing the load-error toast.
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.exception_load_bitmap), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void decodeKeepsWithinMaxSizeAndTurnsByExif() throws IOException {
        File photo = writeJpeg(400, 200);
        // 400x200 with limit 100 scales down by 4 to 100x50.
        assertEquals(100, SquareArtActivity.decodePhoto(photo.getPath(), 100).getWidth());
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Bitmap turned = SquareArtActivity.decodePhoto(photo.getPath(), 100);
        // With EXIF rotate-90, the same 100x50 decode is turned a quarter, so width and height
        // swap to 50x100.
        assertEquals(50, turned.getWidth());
        assertEquals(100, turned.getHeight());
    }
}
