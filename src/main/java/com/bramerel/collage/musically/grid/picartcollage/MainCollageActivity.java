/*
 * Runs the collage home screen: its buttons open gallery, collection or template-selection
 * screens, and an image picked from the gallery or taken with the camera is passed to a square-art
 * editor. Image choice flows from myClickHandler through pickImageFromGallery or
 * captureImageFromCamera, returns in onActivityResult under request code 102 or 54, and ends in
 * launchSquareArt. That last step reads the shared imageSource path and the static frameMode flag,
 * which the template and frame buttons set. On API 23 and above, each screen or picker that
 * touches storage first passes checkStoragePermission and does nothing on that call if the
 * permission is not yet granted. Back presses are consumed in turn by the select dialog, the
 * gallery fragment and the collection fragment, and otherwise need a second press within two
 * seconds to leave.
 */
package com.bramerel.collage.musically.grid.picartcollage;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.loldolls.onlinephotoeditor.camera.R;
import com.bramerel.collage.musically.grid.image.ImageSizeReader;
import com.bramerel.collage.musically.grid.collage.CollageUtils;
import com.bramerel.collage.musically.grid.collage.GalleryLauncher;
import com.bramerel.collage.musically.grid.helper.AdDisplayHelper;
import com.bramerel.collage.musically.grid.helper.ImageSource;
import com.bramerel.collage.musically.grid.helper.SelectDialog;
import com.bramerel.collage.musically.grid.gallery.CollectionFragment;
import com.bramerel.collage.musically.grid.gallery.GalleryFragment;
import com.bramerel.collage.musically.grid.shapeimage.art.SquareArtActivity;
import com.bramerel.collage.musically.grid.sticker.StickerResources;

import java.io.File;

public class MainCollageActivity extends AppCompatActivity {


    /**
     * Created in onCreate and again in onActivityResult if it is null; its path is what
     * launchSquareArt hands to the editor.
     */
    public ImageSource imageSource;
    SelectDialog selectDialog;
    View selectImageContainer;
    /**
     * Set by the first unhandled back press and cleared by backPressReset after 2000 ms; a second
     * press while it is set finishes the activity.
     */
    boolean backPressed = false;
    private InterstitialAd interstitialAd;
    private GalleryFragment galleryFragment;
    private AdView adView;
    private final Runnable backPressReset = new ResetBackPressRunnable();
    private Handler handler;
    /**
     * Static, so it is shared by every instance of this activity. It stays at its last value until
     * the template button sets it to false or the frame button sets it to true.
     */
    private static boolean frameMode;

    /**
     * Runs from the image-ready callback. It reads the image size under the same bound that
     * launchSquareArt sends as MAX_SIZE, and then starts the editor on every path.
     */
    private void checkImageAndLaunch() {
        Point point = ImageSizeReader.readSize(new File(imageSource.path), CollageUtils.getMaxSize(this, 1, 1500.0f));

        if (point != null && point.x == -1) {
            launchSquareArt();
        } else {
            launchSquareArt();
        }
    }

    /**
     * Always names the same pic.jpg at the root of external storage, so the camera request and the
     * code that reads its result agree on one file without passing it between them.
     */
    private Uri getCaptureUri() {
        File f = new File(Environment.getExternalStorageDirectory(),
                "pic.jpg");
        Uri outputFileUri = Uri.fromFile(f);
        return outputFileUri;
    }

    /**
     * Creates the dialog lazily on first use. TYPE_IMAGE shows it for a specific button and id,
     * while TYPE_TEMPLATE shows it for the container alone; any other type shows nothing.
     */
    void handleSelection(View container, View button, int id, int type) {
        if (container == null) {
            container = findViewById(R.id.select_image_container);
        }
        if (selectDialog == null) {
            initSelectDialog();
        }
        if (selectDialog == null) {
            return;
        }
        if (type == SelectDialog.TYPE_IMAGE) {
            selectDialog.showForSelection(container, button, id);
        }
        if (type == SelectDialog.TYPE_TEMPLATE) {
            selectDialog.show(container);
        }
    }

    /**
     * The request code records which header/open combination asked for permission: neither flag
     * gives 112, header only gives 114, open only gives 115 and both give 116. For example, the
     * "my collages" button passes (true, false) and so uses 114.
     */
    public void showCollageFragment(boolean showHeader, boolean initiallyOpen) {
        int code = 112;
        if (showHeader && !initiallyOpen) {
            code = 114;
        }
        if (!showHeader && initiallyOpen) {
            code = 115;
        }
        if (showHeader && initiallyOpen) {
            code = 116;
        }
        // Before API 23, storage permission is granted at install time, so the collection is
        // launched without a runtime check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            findViewById(getFragmentContainerId()).bringToFront();
            GalleryLauncher.launchCollection(this, getFragmentContainerId(), interstitialAd, true);
        } else {
            if (checkStoragePermission(code)) {
                findViewById(getFragmentContainerId()).bringToFront();
                GalleryLauncher.launchCollection(this, getFragmentContainerId(), interstitialAd, true);
            }
        }

    }

    /**
     * Uses the same request-code mapping as showCollageFragment. The fragment is configured after
     * launch: the footer follows initiallyOpen, and a fragment not opened initially is reset to
     * its default page.
     */
    public void showGalleryFragment(boolean showHeader, boolean initiallyOpen, boolean showTitle) {
        int code = 112;
        if (showHeader && !initiallyOpen) {
            code = 114;
        }
        if (!showHeader && initiallyOpen) {
            code = 115;
        }
        if (showHeader && initiallyOpen) {
            code = 116;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            findViewById(getFragmentContainerId()).bringToFront();
            galleryFragment = GalleryLauncher.launchGallery(this, getFragmentContainerId(), interstitialAd, true);
            galleryFragment.setShowHeader(showHeader);
            galleryFragment.setShowFooter(initiallyOpen);
            galleryFragment.setShowTitle(showTitle);
            if (!initiallyOpen) {
                galleryFragment.setPage(GalleryFragment.DEFAULT_PAGE);
            }
        } else {
            if (checkStoragePermission(code)) {
                findViewById(getFragmentContainerId()).bringToFront();
                galleryFragment = GalleryLauncher.launchGallery(this, getFragmentContainerId(), interstitialAd, true);

                galleryFragment.setShowHeader(showHeader);
                galleryFragment.setShowFooter(initiallyOpen);
                galleryFragment.setShowTitle(showTitle);
                if (!initiallyOpen) {
                    galleryFragment.setPage(GalleryFragment.DEFAULT_PAGE);
                }
            }
        }

    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it starts a
     * request, with the rationale dialog first if the system asks for one, and returns false, so
     * the caller skips its action for now.
     */
    public boolean checkStoragePermission(final int code) {
        int permissionCheck = ContextCompat.checkSelfPermission(MainCollageActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainCollageActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(code);
                return false;
            } else {
                ActivityCompat.requestPermissions(MainCollageActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        code);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * The dialog cannot be cancelled, so the only way out is Ok, which issues the permission
     * request with the caller's code.
     */
    public void showPermissionRationale(final int code) {
        new AlertDialog.Builder(MainCollageActivity.this)
                .setCancelable(false)
                .setTitle(R.string.permission_education_title)
                .setMessage(R.string.permission_education_message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityCompat.requestPermissions(MainCollageActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                code);
                    }
                })
                .show();
    }

    /**
     * The chooser result returns to onActivityResult under the given code; 102 is the code
     * onActivityResult treats as a gallery pick.
     */
    public void pickImageFromGallery(int code) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            try {
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), code);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(MainCollageActivity.this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (checkStoragePermission(code)) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                try {
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), code);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(MainCollageActivity.this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The camera writes to the file from getCaptureUri. Any exception thrown while starting it,
     * not just a missing camera app, is shown as the no-camera message.
     */
    public void captureImageFromCamera(int code) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri outputFileUri = getCaptureUri();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(intent, code);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), getString(R.string.photo_activity_no_camera), Toast.LENGTH_LONG).show();
            }
        } else {
            if (checkStoragePermission(code)) {
                try {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri outputFileUri = getCaptureUri();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                    startActivityForResult(intent, code);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.photo_activity_no_camera), Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * When frameMode is set, the sticker activity class is used if StickerResources provides one,
     * with SquareArtActivity as the fallback. The editor receives the chosen path, a non-session
     * flag and the maximum image size computed from this context.
     */
    protected void launchSquareArt() {
        int maxSize = CollageUtils.getMaxSize(this, 1, 1500.0f);
        Intent intent;
        if (frameMode) {
            Class stickerClass = StickerResources.getStickerClass();
            if (stickerClass == null) {
                stickerClass = SquareArtActivity.class;
            }
            intent = new Intent(getApplicationContext(), stickerClass);
        } else {
            intent = new Intent(getApplicationContext(), SquareArtActivity.class);
        }

        intent.putExtra("selectedImagePath", imageSource.path);
        intent.putExtra("isSession", false);
        intent.putExtra("MAX_SIZE", maxSize);
        CollageUtils.prepareLaunch(this);
        startActivityForResult(intent, 45);
    }

    /**
     * Tries the store app through the market scheme first, falls back to the web store page, and
     * shows a toast if neither can be opened.
     */
    void openStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + getPackageName())));
            } catch (Exception t) {
                Toast.makeText(this, "Can't open browser to go to store", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Registers ImageSelectedListener so that a ready image continues into checkImageAndLaunch.
     */
    public void initImageManager() {
        imageSource = new ImageSource(this);
        imageSource.setOnImageSelectedListener(new ImageSelectedListener());
    }

    void initSelectDialog() {
        selectDialog = new SelectDialog(this);
    }

    /**
     * Each dialog button first refreshes the select dialog for its own view, then starts the
     * gallery pick with code 102 or the camera with code 54.
     */
    public void myClickHandler(View view) {
        int id = view.getId();
        if (R.id.select_dialog_button_gallery == id) {
            handleSelection(selectImageContainer, view, id, SelectDialog.TYPE_IMAGE);
            pickImageFromGallery(102);
        }
        if (R.id.select_dialog_button_camera == id) {
            handleSelection(selectImageContainer, view, id, SelectDialog.TYPE_IMAGE);
            captureImageFromCamera(54);
        }
        if (R.id.select_image_container == id) {
            handleSelection(selectImageContainer, view, id, SelectDialog.TYPE_IMAGE);
        }
    }

    /**
     * Returning false from an override makes an unhandled back press finish at once instead of
     * asking for a second press.
     */
    public boolean shouldExitOnBack() {
        return true;
    }

    /**
     * Subclasses may override this to place the gallery and collection fragments in a different
     * container.
     */
    protected int getFragmentContainerId() {
        // default gallery container
        return R.id.montagens_gallery_fragment_container;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The image source is rebuilt if it is missing, because both result branches below write
        // into it.
        if (imageSource == null) {
            initImageManager();
        }
        if (requestCode == 102) {
            // A cancelled pick or capture is ignored.
            if (resultCode == RESULT_OK) {
                // Launching the editor is left to the onImageReady callback registered in
                // initImageManager, not done here.
                imageSource.loadFromIntent(data);
            }
        } else if (requestCode == 54) {
            if (resultCode == RESULT_OK) {
                // The path is rebuilt from getCaptureUri instead of being read from data, so this
                // must name the same file that captureImageFromCamera passed as EXTRA_OUTPUT.
                Uri capturedImageUri = getCaptureUri();
                imageSource.path = capturedImageUri.getPath();
                if (imageSource.path != null) {
                    Point point = ImageSizeReader.readSize(new File(imageSource.path), CollageUtils.getMaxSize(this, 1, 1500.0f));

                    // The editor starts only if a size could be read from the captured file.
                    if (point != null) {
                        launchSquareArt();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Both the container and the dialog are set up lazily here, because a back press can
        // arrive before any selection has created them.
        if (selectImageContainer == null) {
            selectImageContainer = findViewById(R.id.select_image_container);
        }
        if (selectDialog == null) {
            initSelectDialog();
        }
        boolean goBack = true;
        // An open select dialog takes the press before either fragment does; in that case the
        // dialog is shown again for the container instead of the activity leaving.
        if (selectDialog.isOpen(selectImageContainer)) {
            goBack = false;
            selectDialog.showForSelection(selectImageContainer, selectImageContainer, R.id.select_image_container);
        } else {
            GalleryFragment gallery = GalleryLauncher.findGallery(this);
            if (gallery != null && gallery.canHandleBack()) {
                gallery.handleBack();
                goBack = false;
            } else {
                CollectionFragment collection = GalleryLauncher.findCollection(this);
                if (collection != null && collection.canHandleBack()) {
                    collection.handleBack();
                    goBack = false;
                }
            }
        }
        // Example: with shouldExitOnBack true, a first press sets backPressed and shows a toast. A
        // second press within 2000 ms finishes the activity. After that delay, backPressReset
        // clears the flag and the next press counts as a first press again.
        if (goBack) {
            if (!shouldExitOnBack()) {
                finish();
                return;
            }
            if (backPressed) {
                finish();
                return;
            }
            backPressed = true;
            Toast.makeText(this, R.string.save_image_lib_press_back, Toast.LENGTH_SHORT).show();
            handler = new Handler();
            handler.postDelayed(backPressReset, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main);
        // The interstitial is loaded at creation because the same instance is handed to
        // AdDisplayHelper and GalleryLauncher from the button handlers.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstital_ad_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        adView = (AdView) findViewById(R.id.adv_home);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        TextView titleText = (TextView) findViewById(R.id.txt_fragment_main_title);
        CollageUtils.setupTitle(this, titleText);
        CardView layoutBtn = (CardView) findViewById(R.id.btn_grids);
        layoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdDisplayHelper.logEvent(interstitialAd, MainCollageActivity.this, "MainCollageActivity_LayoutButton");
                showGalleryFragment(false, false, false);
            }
        });
        CardView templatesBtn = (CardView) findViewById(R.id.btn_templates);
        templatesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdDisplayHelper.logEvent(interstitialAd, MainCollageActivity.this, "MainCollageActivity_SquareButton");
                // Clearing frameMode before opening the template dialog makes launchSquareArt pick
                // SquareArtActivity.
                frameMode = false;
                int id = v.getId();
                handleSelection(selectImageContainer, v, id, SelectDialog.TYPE_TEMPLATE);
            }
        });
        CardView gridsBtn = (CardView) findViewById(R.id.btn_shapes);
        gridsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdDisplayHelper.logEvent(interstitialAd, MainCollageActivity.this, "MainCollageActivity_ShapeButton");
                showGalleryFragment(true, false, true);
            }
        });
        View storeBtn = findViewById(R.id.btn_store);
        storeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore();
            }
        });
        View myCollageBtn = findViewById(R.id.btn_mycollages);
        myCollageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCollageFragment(true, false);
            }
        });
        View backPhotoBtn = findViewById(R.id.btn_create);
        backPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdDisplayHelper.logEvent(interstitialAd, MainCollageActivity.this, "MainCollageActivity_LayoutCircleButton");
                showGalleryFragment(false, false, false);
            }
        });
        // The frame button exists only when StickerResources provides a view; its handler sets
        // frameMode so launchSquareArt tries the sticker class.
        View pipButton = StickerResources.createPlaceholderView(this);
        if (pipButton != null) {
            pipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdDisplayHelper.logEvent(interstitialAd, MainCollageActivity.this, "MainCollageActivity_FrameButton");
                    frameMode = true;
                    int id = v.getId();
                    handleSelection(selectImageContainer, v, id, SelectDialog.TYPE_TEMPLATE);
                }
            });
        }
        // This runs last, so imageSource is ready before any button can lead to a pick or a
        // capture.
        initImageManager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner ad view together with the activity.
        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }
    }

    class ImageSelectedListener implements ImageSource.OnSelectListener {
        @Override
        public void onImageReady() {
            checkImageAndLaunch();
        }
    }

    /**
     * Posted with a 2000 ms delay by onBackPressed to end the double-press window.
     */
    class ResetBackPressRunnable implements Runnable {
        @Override
        public void run() {
            backPressed = false;
        }
    }

}
