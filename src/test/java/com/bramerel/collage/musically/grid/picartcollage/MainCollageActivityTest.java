/*
 * Drives MainCollageActivity under Robolectric with a MediaStore content provider registered, so
 * photos written to external storage appear in its gallery. Each test builds the activity, clicks
 * home buttons through a helper that drains the main looper, and reads what was shown or started.
 * The tests check the storage-permission flow, the gallery fragment's header and footer per entry
 * point, and the select panel's chooser and camera results leading into SquareArtActivity. They
 * also check the store link fallback and the back-press chain that ends in a double press to exit.
 */
package com.bramerel.collage.musically.grid.picartcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.bramerel.collage.musically.grid.collage.GalleryLauncher;
import com.bramerel.collage.musically.grid.gallery.GalleryFragment;
import com.bramerel.collage.musically.grid.shapeimage.art.SquareArtActivity;
import com.google.android.gms.ads.AdView;
import com.loldolls.onlinephotoeditor.camera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainCollageActivityTest {

    /**
     * Shared with the shadows, so permissions and resolve infos set on it apply to the activity
     * built afterward.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainCollageActivity activity;

    /**
     * Registers MediaProvider under the "media" authority, so MediaStore inserts and the gallery's
     * queries reach a working provider.
     */
    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /**
     * Writes a 40x30 JPEG into the named folder under external storage. It then records the file's
     * path in the MediaStore images table, so the gallery lists it under that folder.
     */
    static File writePhoto(String folder, String name) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // Without this row the file would exist on disk but never appear in the gallery's folders.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /**
     * The permission must be granted before the build, because setup() runs create through resume
     * and the activity reads permission state then.
     */
    private void start(boolean permitted) {
        if (permitted) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        activity = Robolectric.buildActivity(MainCollageActivity.class).setup().get();
    }

    /**
     * Clicks can post work such as fragment transactions to the main looper. Idling runs it, so
     * the checks see the result.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null while no gallery fragment has been added, which the permission test relies on.
     */
    private GalleryFragment gallery() {
        return GalleryLauncher.findGallery(activity);
    }

    /**
     * Takes the next started intent, removing it from the queue, and fails unless it targets
     * SquareArtActivity.
     */
    private Intent startedSquareArt() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SquareArtActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void homeShowsTitleAndBannerAndAsksForStorageFirst() {
        start(false);
        assertEquals(app.getString(R.string.app_name),
                ((TextView) activity.findViewById(R.id.txt_fragment_main_title)).getText().toString());
        // The home banner is expected to have started loading an ad by the end of setup.
        assertTrue(((AdView) activity.findViewById(R.id.adv_home)).isLoading());

        click(R.id.btn_grids);
        // Without the permission, grids asks for it with request code 112 and opens no gallery.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(112, request.requestCode);
        assertNull(gallery());

        // Once a rationale should be shown, shapes first shows an AlertDialog. Its positive button
        // then asks again with code 114, and the gallery still stays closed.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        click(R.id.btn_shapes);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(114, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(gallery());
    }

    @Test
    public void gridCreateAndShapesOpenTheGalleryWithTheirBars() {
        start(true);
        click(R.id.btn_grids);
        // The root is kept and read again after later clicks, so the same gallery view is expected
        // to be reused each time.
        View root = gallery().getView();
        assertEquals(View.GONE, root.findViewById(R.id.gallery_header).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.gallery_footer).getVisibility());
        // A back handled by the grids gallery closes it, after which it has no back step left.
        gallery().handleBack();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(gallery().canHandleBack());

        // Create opens the gallery with a back step and still hides the header.
        click(R.id.btn_create);
        assertTrue(gallery().canHandleBack());
        assertEquals(View.GONE, root.findViewById(R.id.gallery_header).getVisibility());
        gallery().handleBack();
        shadowOf(Looper.getMainLooper()).idle();

        // Only shapes shows the header and its title. The footer stays hidden until a photo is
        // picked.
        click(R.id.btn_shapes);
        assertEquals(View.VISIBLE, root.findViewById(R.id.gallery_header).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.gallery_header_title).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.gallery_footer).getVisibility());
    }

    @Test
    public void galleryFolderPhotoAndOkOpenSquareArtAndBackStepsBack() throws IOException {
        File photo = writePhoto("DCIM", "a.jpg");
        writePhoto("Pictures", "b.jpg");
        start(true);
        click(R.id.btn_shapes);
        GridView grid = gallery().getView().findViewById(R.id.gallery_grid);
        // Two photos in two folders give two folder entries at the top level.
        assertEquals(2, grid.getAdapter().getCount());

        click(R.id.gallery_footer_ok);
        // OK with nothing picked shows a toast and starts nothing.
        assertEquals(app.getString(R.string.gallery_no_photo), ShadowToast.getTextOfLatestToast());

        // Folder order is not fixed, so the DCIM row is found by its label rather than assumed to
        // be first.
        int dcim = ((TextView) grid.getChildAt(0).findViewById(R.id.gallery_item_text)).getText().toString()
                .startsWith("DCIM") ? 0 : 1;
        grid.performItemClick(grid.getChildAt(dcim), dcim, dcim);
        // Opening the folder lists its single photo, and back returns to the two folders.
        assertEquals(1, grid.getAdapter().getCount());
        activity.onBackPressed();
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(dcim), dcim, dcim);
        // After reopening DCIM, row 0 is its only photo, and tapping it shows the footer with OK.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(View.VISIBLE, gallery().getView().findViewById(R.id.gallery_footer).getVisibility());

        click(R.id.gallery_footer_ok);
        // OK passes the photo's absolute path to SquareArtActivity and closes the gallery.
        assertEquals(photo.getAbsolutePath(), startedSquareArt().getStringExtra("selectedImagePath"));
        assertFalse(gallery().canHandleBack());
    }

    @Test
    public void selectPanelGalleryAndCameraResultsOpenSquareArt() throws IOException {
        start(true);
        View panel = activity.findViewById(R.id.select_image_container);
        click(R.id.btn_templates);
        // Templates shows the select panel, and choosing gallery hides it again.
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(R.id.select_dialog_button_gallery);
        assertEquals(View.GONE, panel.getVisibility());
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(102, chooser.requestCode);
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // Clears what is queued so far, so the cancel check below sees only what the cancel itself
        // started.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        File photo = writePhoto("DCIM", "c.jpg");
        // A file URI result is turned back into its absolute path, and a positive MAX_SIZE is
        // passed along with it.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent squareArt = startedSquareArt();
        assertEquals(photo.getAbsolutePath(), squareArt.getStringExtra("selectedImagePath"));
        assertTrue(squareArt.getIntExtra("MAX_SIZE", 0) > 0);

        click(R.id.btn_templates);
        click(R.id.select_dialog_button_camera);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // The camera choice starts ACTION_IMAGE_CAPTURE with code 54 and a file URI in
        // EXTRA_OUTPUT.
        assertEquals(54, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Moving the photo to the output path puts an image where the activity will look for it.
        // The RESULT_OK carries no data, so the path must come from EXTRA_OUTPUT.
        photo.renameTo(new File(output.getPath()));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(output.getPath(), startedSquareArt().getStringExtra("selectedImagePath"));
    }

    /**
     * Builds the minimal ResolveInfo the shadow package manager needs to report that some activity
     * handles an intent.
     */
    private static ResolveInfo handler(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = "Main";
        return info;
    }

    @Test
    public void myCollagesAndStore() {
        start(true);
        click(R.id.btn_mycollages);
        assertNotNull(GalleryLauncher.findCollection(activity));

        // With checkActivities on, starting an intent that nothing resolves throws. This is what
        // makes the store button choose between the two links.
        shadowOf(app).checkActivities(true);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, handler("market.app"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, handler("browser.app"));
        click(R.id.btn_store);
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());

        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(market, "market.app");
        click(R.id.btn_store);
        // Once the market handler is removed, the store falls back to the web URL.
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void backGoesToPanelGalleryAndCollectionsThenNeedsTwoPresses() {
        start(true);
        click(R.id.btn_templates);
        activity.onBackPressed();
        // Back first hides the select panel.
        assertEquals(View.GONE, activity.findViewById(R.id.select_image_container).getVisibility());
        click(R.id.btn_grids);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back then closes an open gallery.
        assertFalse(gallery().canHandleBack());
        click(R.id.btn_mycollages);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back then closes My collages, and none of these steps shows the exit toast.
        assertNull(ShadowToast.getLatestToast());

        activity.onBackPressed();
        // With nothing left to close, the first press only shows the press-back toast.
        assertEquals(app.getString(R.string.save_image_lib_press_back), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // After 2100 ms the earlier press no longer counts, so the next press is treated as a
        // first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // A second press right after the first one finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
