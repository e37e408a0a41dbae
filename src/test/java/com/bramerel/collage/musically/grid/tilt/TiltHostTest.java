package com.bramerel.collage.musically.grid.tilt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.bramerel.collage.musically.grid.crop.CropFragment;
import com.bramerel.collage.musically.grid.crop.CropView;
import com.loldolls.onlinephotoeditor.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TiltHostTest {

    private FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void tiltModes() {
        Bitmap src = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.RED);
        Bitmap blur = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        blur.eraseColor(Color.BLUE);
        TiltFragment tilt = new TiltFragment();
        tilt.setBitmaps(src, blur);
        final TiltState[] got = new TiltState[1];
        tilt.setListener(new TiltFragment.TiltListener() {
            public void onApply(TiltState s) { got[0] = s; }
            public void onCancel() { }
        });
        host(tilt);
        View root = tilt.getView();
        assertEquals(0xFFFF8F00, ((ColorDrawable) root.findViewById(R.id.tilt_button_none).getBackground()).getColor());
        root.findViewById(R.id.tilt_button_radial).performClick();
        assertEquals(0xFFFF8F00, ((ColorDrawable) root.findViewById(R.id.tilt_button_radial).getBackground()).getColor());
        TiltView tv = tilt.tiltView;
        System.out.println(tv.getWidth() + "x" + tv.getHeight());
        Bitmap shot = Bitmap.createBitmap(tv.getWidth(), tv.getHeight(), Bitmap.Config.ARGB_8888);
        tv.draw(new Canvas(shot));
        System.out.println(Integer.toHexString(shot.getPixel(tv.getWidth() / 2, tv.getHeight() / 2)) + " " + Integer.toHexString(shot.getPixel(2, 2)));
        touch(tv, MotionEvent.ACTION_DOWN, 50, 50);
        touch(tv, MotionEvent.ACTION_MOVE, 2000, 60);
        root.findViewById(R.id.tilt_ok).performClick();
        System.out.println(got[0].mode + " " + got[0].focusX + " " + got[0].focusY);
    }
}
