package com.bramerel.collage.musically.grid.shapeimage.art;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loldolls.onlinephotoeditor.camera.R;
import com.bramerel.collage.musically.grid.collage.SaveActivity;
import com.bramerel.collage.musically.grid.crop.CropFragment;
import com.bramerel.collage.musically.grid.squareartlibrary.FilterEffectFragment;
import com.bramerel.collage.musically.grid.squareartlibrary.FilterSettings;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerManager;
import com.bramerel.collage.musically.grid.storage.StoragePath;
import com.bramerel.collage.musically.grid.tilt.TiltFragment;
import com.bramerel.collage.musically.grid.tilt.TiltState;
import com.bramerel.collage.musically.grid.tilt.TiltView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the selected photo fitted in a square on a plain background, with the edit tools, and
 * saves the square as a JPEG into the app's folder.
 */
public class SquareArtActivity extends AppCompatActivity {

    Bitmap bitmap;
    ImageView imageView;
    FrameLayout squareView;
    FilterEffectFragment filterFragment;
    StickerManager stickerManager = new StickerManager();
    CropFragment cropFragment;
    TiltFragment tiltFragment;

    /**
     * Decodes the file no larger than maxSize on its longer side and turns it by its EXIF
     * orientation; null when the file is not a decodable image.
     */
    static Bitmap decodePhoto(String path, int maxSize) {
        // The first decode reads only the size, so a large file costs no pixel memory before the
        // sample size is chosen.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that is not a decodable image gives no size and ends here.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Doubles the sample while the halved side is still at least maxSize. For a 4000 px side
        // and maxSize 1500, 2000 >= 1500 gives 2, then 1000 < 1500 stops, so about 2000 px is
        // decoded.
        while (longer / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // Brings the longer side down to exactly maxSize, here 1500 / 2000 = 0.75. It never
        // enlarges a photo already smaller than maxSize.
        float scale = Math.min(1f, maxSize / (float) Math.max(decoded.getWidth(), decoded.getHeight()));
        matrix.postScale(scale, scale);
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With filtering on, the scaling is smoothed; the output takes the size of the turned
        // rectangle.
        return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
    }

    void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Draws the square, with everything it holds, at the photo's resolution and opens the save
     * screen for the written file.
     */
    void save() {
        // The square is drawn at the photo's longer side. A 1500 x 1000 photo on a 1080 px square
        // saves at 1500 x 1500, with a scale of about 1.39.
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(square);
        float scale = side / (float) squareView.getWidth();
        canvas.scale(scale, scale);
        // Unselected stickers are drawn without their border and handles.
        for (int i = 0; i < squareView.getChildCount(); i++) {
            squareView.getChildAt(i).setSelected(false);
        }
        squareView.draw(canvas);
        File folder = new File(StoragePath.getDirectoryPath(this));
        // mkdirs' result is not checked; a folder that cannot be made surfaces as an IOException
        // from the stream and shows the toast.
        folder.mkdirs();
        // The millisecond time keeps names from repeating between saves.
        File file = new File(folder, "collage_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Toast.makeText(this, R.string.save_image_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, SaveActivity.class);
        intent.putExtra("imagePath", file.getAbsolutePath());
        startActivity(intent);
    }

    /**
     * Shows a tool fragment in the container drawn over the whole screen.
     */
    void showToolFragment(Fragment tool) {
        // The container is shown before the fragment is added so the tool appears over the screen
        // at once.
        findViewById(R.id.square_art_tool_container).setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.square_art_tool_container, tool).commit();
    }

    void closeToolFragment(Fragment tool) {
        getSupportFragmentManager().beginTransaction().remove(tool).commit();
        findViewById(R.id.square_art_tool_container).setVisibility(View.GONE);
    }

    /**
     * Crop shows the photo in CropFragment; Apply replaces it by the chosen part of it.
     */
    void showCrop() {
        cropFragment = new CropFragment();
        cropFragment.setBitmap(bitmap);
        cropFragment.setListener(new CropFragment.CropListener() {
            @Override
            public void onCancel() {
                closeToolFragment(cropFragment);
                cropFragment = null;
            }

            @Override
            public void onApply(int left, int top, int right, int bottom) {
                // CropView rounds its positions, so a frame at the image's edge may end a pixel
                // past it.
                right = Math.min(right, bitmap.getWidth());
                bottom = Math.min(bottom, bitmap.getHeight());
                // Only right and bottom are clamped; left and top are taken as given inside the
                // image.
                setBitmap(Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top));
                onCancel();
            }
        });
        showToolFragment(cropFragment);
    }

    /**
     * Tilt shows the photo and a blurred copy in TiltFragment; OK draws the chosen tilt-shift into
     * the photo the way TiltView shows it.
     */
    void showTilt() {
        // The blur is made once when the tool opens and is shared by TiltFragment's preview and by
        // the final drawing.
        final Bitmap blurred = blur(bitmap);
        tiltFragment = new TiltFragment();
        tiltFragment.setBitmaps(bitmap, blurred);
        tiltFragment.setListener(new TiltFragment.TiltListener() {
            @Override
            public void onApply(TiltState state) {
                // A mutable copy is needed to draw on; the unchanged photo stays the sharp source
                // for drawTiltShift.
                Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                TiltView.drawTiltShift(new Canvas(result), bitmap, blurred, state);
                setBitmap(result);
                onCancel();
            }

            @Override
            public void onCancel() {
                closeToolFragment(tiltFragment);
                tiltFragment = null;
            }
        });
        showToolFragment(tiltFragment);
    }

    /**
     * The photo halved four times, each step averaging 2x2 pixels; stretched back over the photo
     * it is a blur of about a sixteenth of its size.
     */
    static Bitmap blur(Bitmap source) {
        // Each step halves both sides; max(1, ...) keeps at least one pixel. For example, 1600 x
        // 1200 becomes 100 x 75 after four steps.
        Bitmap small = source;
        for (int i = 0; i < 4; i++) {
            small = Bitmap.createScaledBitmap(small, Math.max(1, small.getWidth() / 2),
                    Math.max(1, small.getHeight() / 2), true);
        }
        return small;
    }

    public void myClickHandler(View view) {
        switch (view.getId()) {
            case R.id.square_art_save:
                save();
                break;
            case R.id.square_art_crop:
                showCrop();
                break;
            case R.id.square_art_tilt:
                showTilt();
                break;
            case R.id.square_art_filter:
                showFilter();
                break;
            // These buttons sit in the filter fragment's layout, but their clicks arrive here and
            // are passed on to it.
            case R.id.button_apply_filter:
            case R.id.button_lib_cancel:
            case R.id.button_filter_reset:
            case R.id.button_filter_back:
                filterFragment.myClickHandler(view);
                break;
            case R.id.square_art_sticker:
                // The container must be visible before the sticker fragment goes into it.
                findViewById(R.id.square_art_tool_container).setVisibility(View.VISIBLE);
                stickerManager.showStickerFragment(this, squareView, R.id.square_art_tool_container);
                break;
            default:
                break;
        }
    }

    /** Shows the filter tool over the screen with the current photo. */
    void showFilter() {
        filterFragment = new FilterEffectFragment();
        filterFragment.setApplyListener(new FilterEffectFragment.ApplyListener() {
            @Override
            public void onCancel() {
                closeFilter();
            }

            @Override
            public void onApply(Bitmap bitmap, FilterSettings filterSettings) {
                setBitmap(bitmap);
                closeFilter();
            }
        });
        // commitNow attaches the fragment at once, before updateBitmap is called below.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.square_art_tool_container, filterFragment, "filter").commitNow();
        findViewById(R.id.square_art_tool_container).setVisibility(View.VISIBLE);
        filterFragment.updateBitmap(bitmap, null);
    }

    void closeFilter() {
        closeToolFragment(filterFragment);
        filterFragment = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("selectedImagePath");
        Bitmap photo = path == null ? null
                : decodePhoto(path, getIntent().getIntExtra("MAX_SIZE", 1500));
        if (photo == null) {
            Toast.makeText(this, R.string.exception_load_bitmap, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_square_art);
        squareView = (FrameLayout) findViewById(R.id.square_art_frame);
        // The square takes the screen width; save() scales from this width to the photo's size.
        int side = getResources().getDisplayMetrics().widthPixels;
        squareView.setLayoutParams(new LinearLayout.LayoutParams(side, side));
        imageView = (ImageView) findViewById(R.id.square_art_image);
        setBitmap(photo);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the filter first, then stickers, then crop or tilt, and only then leaves
        // the screen.
        if (filterFragment != null) {
            // handleBack returns false when the filter tool has nothing of its own to undo, and
            // then back closes it.
            if (!filterFragment.handleBack()) {
                closeFilter();
            }
            return;
        }
        if (stickerManager.handleBackPress()) {
            return;
        }
        // Back with the crop or tilt tool open closes it, leaving the photo as it was.
        if (cropFragment != null) {
            cropFragment.cancel();
        } else if (tiltFragment != null) {
            tiltFragment.finish();
        } else {
            super.onBackPressed();
        }
    }
}
