package com.bramerel.collage.musically.grid.crop;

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
public class CropHostTest {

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
    public void cropRatioDragAndApply() {
        CropFragment crop = new CropFragment();
        crop.setBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        final int[] got = new int[4];
        crop.setListener(new CropFragment.CropListener() {
            public void onCancel() { got[0] = -1; }
            public void onApply(int l, int t, int r, int b) { got[0] = l; got[1] = t; got[2] = r; got[3] = b; }
        });
        host(crop);
        View root = crop.getView();
        root.findViewById(R.id.button2).performClick();
        for (int id : new int[]{R.id.button1, R.id.button2, R.id.button3}) {
            assertEquals(id == R.id.button2 ? Color.WHITE : 0x80000000,
                    ((Button) root.findViewById(id)).getCurrentTextColor());
        }
        root.findViewById(R.id.button1).performClick();
        View view = ((android.view.ViewGroup) root.findViewById(R.id.crop_view_container)).getChildAt(0);
        CropView cv = (CropView) view;
        System.out.println(cv.getWidth() + "x" + cv.getHeight() + " " + cv.getLeftPos() + "," + cv.getTopPos() + "," + cv.getRightPos() + "," + cv.getBottomPos());
        touch(cv, MotionEvent.ACTION_DOWN, cv.bottomRight.x, cv.bottomRight.y);
        touch(cv, MotionEvent.ACTION_MOVE, cv.bottomRight.x - 75, cv.bottomRight.y - 75);
        touch(cv, MotionEvent.ACTION_UP, cv.bottomRight.x, cv.bottomRight.y);
        touch(cv, MotionEvent.ACTION_DOWN, 100, 100);
        touch(cv, MotionEvent.ACTION_MOVE, 130, 100);
        touch(cv, MotionEvent.ACTION_UP, 130, 100);
        root.findViewById(R.id.button_apply_action).performClick();
        System.out.println(got[0] + "," + got[1] + "," + got[2] + "," + got[3]);
    }

}
