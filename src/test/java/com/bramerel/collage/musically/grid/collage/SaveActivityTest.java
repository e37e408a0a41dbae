/*
 * Covers the save screen, which receives a collage through the imagePath extra. It shows the image
 * and records the file in the media store once, even when opened twice. A fullscreen view opens
 * and is closed by Back, and a second Back finishes the screen. Shares go to installed apps by
 * package, each missing app gets its own toast, and home restarts the main collage activity with
 * FLAG_ACTIVITY_CLEAR_TOP. Each test also checks whether the interstitial was shown, and premium
 * users get none. The JPEG, row-count and idle helpers come from CollectionFragmentTest.
 */
package com.bramerel.collage.musically.grid.collage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.bramerel.collage.musically.grid.gallery.CollectionFragmentTest.idle;
import static com.bramerel.collage.musically.grid.gallery.CollectionFragmentTest.jpeg;
import static com.bramerel.collage.musically.grid.gallery.CollectionFragmentTest.rows;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.android.providers.media.MediaProvider;
import com.bramerel.collage.musically.grid.loader.PremiumChecker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.bramerel.collage.musically.grid.picartcollage.MainCollageActivity;
import com.loldolls.onlinephotoeditor.camera.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();
    private File image;
    private SaveActivity activity;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // With checkActivities on, startActivity throws ActivityNotFoundException when no activity
        // resolves the intent, so a share aimed at an uninstalled app is not recorded as started.
        shadowOf((Application) app).checkActivities(true);
        // The 60x40 JPEG sits in a PhotoCollage folder under the temporary root; its width of 60
        // identifies it once it is shown.
        image = jpeg(new File(tmp.getRoot(), "PhotoCollage"), 60, 40);
    }

    private SaveActivity start(Intent intent) {
        activity = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private SaveActivity start() {
        return start(new Intent(app, SaveActivity.class).putExtra("imagePath", image.getPath())
                .putExtra("twitter_message", "look"));
    }

    /**
     * Returns the intent the click started, or null when no activity was started.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private boolean interstitialShown() {
        // Reads the activity's private interstitialAd field by reflection; an ad that is no longer
        // loaded counts as shown.
        return !ReflectionHelpers.<InterstitialAd>getField(activity, "interstitialAd").isLoaded();
    }

    private void install(String pkg) throws Exception {
        ComponentName share = new ComponentName(pkg, pkg + ".Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
    }

    @Test
    public void showsRecordsOnceFullscreenAndBack() {
        start();
        // A second start on the same file must still leave exactly one media row for it.
        start();
        assertEquals(60, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imvSaveImage)).getDrawable()).getBitmap().getWidth());
        assertEquals(1, rows(activity, image));

        activity.findViewById(R.id.btn_freestyle).performClick();
        idle();
        assertTrue(GalleryLauncher.findFullscreen(activity).isVisible());
        // The first Back only closes the fullscreen view and leaves the activity running; only the
        // second Back finishes it.
        activity.onBackPressed();
        idle();
        assertNull(GalleryLauncher.findFullscreen(activity));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharesToInstalledApps() throws Exception {
        for (String pkg : new String[]{"com.whatsapp", "com.instagram.android", "com.facebook.katana", "com.twitter.android"}) install(pkg);
        start();
        Intent whatsApp = click(R.id.share_image_whatsapp);
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals(Uri.fromFile(image), whatsApp.getParcelableExtra(Intent.EXTRA_STREAM));
        // Sharing to WhatsApp shows the ad at once, and the share intent carries the file URI as
        // EXTRA_STREAM.
        assertTrue(interstitialShown());

        // The ad is loaded again so the Instagram path can be told apart: that share leaves the ad
        // loaded, and it only shows once the Instagram activity returns RESULT_OK.
        ReflectionHelpers.<InterstitialAd>getField(activity, "interstitialAd").loadAd(new AdRequest.Builder().build());
        Intent instagram = click(R.id.share_image_instagram);
        assertEquals("com.instagram.android", instagram.getPackage());
        assertFalse(interstitialShown());
        shadowOf(activity).receiveResult(instagram, Activity.RESULT_OK, null);
        assertTrue(interstitialShown());

        assertEquals("com.facebook.katana", click(R.id.share_image_facebook).getPackage());
        // The "more" share is not limited to any package.
        assertNull(click(R.id.share_image_more).getPackage());
        Intent twitter = click(R.id.share_image_twitter);
        assertEquals("com.twitter.android", twitter.getPackage());
        // The twitter_message extra passed at start becomes the tweet's EXTRA_TEXT.
        assertEquals("look", twitter.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void missingAppsShowToasts() {
        start();
        int[] buttons = {R.id.share_image_whatsapp, R.id.share_image_instagram, R.id.share_image_facebook,
                R.id.share_image_twitter, R.id.share_image_more};
        int[] toasts = {R.string.no_whatsapp_app, R.string.no_instagram_app, R.string.no_face_app,
                R.string.save_image_no_twitter_app, R.string.no_email_intent};
        for (int i = 0; i < buttons.length; i++) {
            // Each missing app starts nothing and shows its own string; all five buttons are
            // checked in order against their toasts.
            assertNull(click(buttons[i]));
            assertEquals(activity.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        // None of the failed shares shows the ad.
        assertFalse(interstitialShown());
    }

    @Test
    public void homeStartsLauncherOnTop() {
        start();
        Intent home = click(R.id.menu_home);
        assertEquals(MainCollageActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
        assertTrue(interstitialShown());
    }

    @Test
    public void premiumGetsNoAdAndNoPathFinishes() throws Exception {
        // When premium is set, the WhatsApp share still starts but the ad stays loaded. A start
        // intent without imagePath finishes the activity at once.
        PremiumChecker.setPremium(app, true);
        install("com.whatsapp");
        start();
        assertEquals("com.whatsapp", click(R.id.share_image_whatsapp).getPackage());
        assertFalse(interstitialShown());

        assertTrue(start(new Intent(app, SaveActivity.class).putExtra("other", 1)).isFinishing());
    }
}
