/*
 * Shows a crop editor over a caller-supplied bitmap and reports the chosen region through
 * CropListener. Each onStart builds a CropView sized to the screen, centers it in the layout's
 * container, and wires the eleven ratio buttons and the OK, apply and cancel buttons to one shared
 * listener. Ratio buttons switch CropView's mode and highlight the matching button. OK and apply
 * pass the frame's bounds in bitmap pixels to the listener, and cancel calls onCancel. The
 * listener is used without a null check, so setListener must be called before any button is
 * pressed or cancel() is invoked.
 */
package com.bramerel.collage.musically.grid.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.loldolls.onlinephotoeditor.camera.R;

public class CropFragment extends Fragment {

    /**
     * Becomes true in onStart once the CropView exists. Until then apply and cancel clicks are
     * ignored, which keeps onApplyClicked from reading a null cropView.
     */
    boolean ready = false;
    /**
     * Index i holds the button for CropView mode i, so selectButton and myClickHandler use the
     * same number for both.
     */
    Button[] cropModeButtons;
    /**
     * One instance serves every button and forwards to myClickHandler, which dispatches on the
     * view id.
     */
    View.OnClickListener clickListener = new CropClickListener();
    /**
     * Both are reset to null in onStart, so the CropView never loads from a path here and works
     * only from sourceBitmap.
     */
    String imagePath, outputPath;
    CropView cropView;
    Bitmap sourceBitmap;
    CropListener listener;
    Context context;
    Activity hostActivity;

    public interface CropListener {

        void onCancel();

        /**
         * Bounds are in source-bitmap pixels. Right and bottom are the far edges, not a width and
         * height.
         */
        void onApply(int left, int top, int right, int bottom);
    }

    private void onCancelClicked() {
        if (ready) listener.onCancel();
    }

    private void onApplyClicked() {
        // Each getter maps a view coordinate back to the bitmap: it subtracts the inset, divides
        // by the display scale, multiplies by the sample size and clamps at 0. Here the sample
        // size is 1, as passed in onStart.
        if (ready) listener.onApply(cropView.getLeftPos(), cropView.getTopPos(),
                cropView.getRightPos(), cropView.getBottomPos());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Keeps this fragment instance, and so its bitmap and listener fields, when the host
        // activity is recreated.
        setRetainInstance(true);
        return inflater.inflate(R.layout.fragment_crop_editor, container, false);
    }

    /**
     * Unlike the cancel button path, this is not gated by ready and calls the listener directly.
     */
    public void cancel() {
        listener.onCancel();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        hostActivity = getActivity();
    }

    /**
     * This must be set before onStart() builds the view, because imagePath is null there and the given
     * bitmap is the only image source.
     */
    public void setBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

    public void setListener(CropListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        imagePath = null;
        outputPath = null;
        ready = true;
        // The full screen size drives CropView's margins, handle sizes and fit scale. Passing
        // sample size 1 means the returned bounds are in the supplied bitmap's own pixels.
        cropView = new CropView(context, imagePath, getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels, sourceBitmap, 1);
        RelativeLayout layout = (RelativeLayout) getView().findViewById(R.id.crop_view_container);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layout.addView(cropView, params);
        // Every slot must be filled, because the loop below calls a method on each entry.
        cropModeButtons = new Button[11];
        cropModeButtons[0] = (Button) getView().findViewById(R.id.button1);
        cropModeButtons[1] = (Button) getView().findViewById(R.id.button2);
        cropModeButtons[2] = (Button) getView().findViewById(R.id.button3);
        cropModeButtons[3] = (Button) getView().findViewById(R.id.button4);
        cropModeButtons[4] = (Button) getView().findViewById(R.id.button5);
        cropModeButtons[5] = (Button) getView().findViewById(R.id.button6);
        cropModeButtons[6] = (Button) getView().findViewById(R.id.button7);
        cropModeButtons[7] = (Button) getView().findViewById(R.id.button8);
        cropModeButtons[8] = (Button) getView().findViewById(R.id.button9);
        cropModeButtons[9] = (Button) getView().findViewById(R.id.button10);
        cropModeButtons[10] = (Button) getView().findViewById(R.id.button11);
        for (Button button : cropModeButtons) {
            button.setOnClickListener(clickListener);
        }
        getView().findViewById(R.id.button_ok).setOnClickListener(clickListener);
        getView().findViewById(R.id.button_apply_action).setOnClickListener(clickListener);
        getView().findViewById(R.id.button_cancel_action).setOnClickListener(clickListener);
        // Mode 0 is the free mode, and setMode(0) does not reshape the frame, so the frame starts
        // around the whole image.
        selectButton(0);
        cropView.setMode(0);
    }

    /**
     * Resets all buttons to the unselected look and then marks one. The index must be 0 to 10, and
     * the fragment must be attached because the colors are read through getActivity.
     */
    void selectButton(int index) {
        for (int i = 0; i < cropModeButtons.length; i++) {
            cropModeButtons[i].setBackgroundResource(R.drawable.crop_border);
            cropModeButtons[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.black_50));
        }
        cropModeButtons[index].setBackgroundResource(R.drawable.crop_border_selected);
        cropModeButtons[index].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Ratio button N sets mode N minus 1 and highlights that button. Ids not listed reach the
     * default branch and are ignored.
     */
    public void myClickHandler(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.button1:
                cropView.setMode(0);
                selectButton(0);
                break;
            case R.id.button2:
                cropView.setMode(1);
                selectButton(1);
                break;
            case R.id.button3:
                cropView.setMode(2);
                selectButton(2);
                break;
            case R.id.button4:
                cropView.setMode(3);
                selectButton(3);
                break;
            case R.id.button5:
                cropView.setMode(4);
                selectButton(4);
                break;
            case R.id.button6:
                cropView.setMode(5);
                selectButton(5);
                break;
            case R.id.button7:
                cropView.setMode(6);
                selectButton(6);
                break;
            case R.id.button8:
                cropView.setMode(7);
                selectButton(7);
                break;
            case R.id.button9:
                cropView.setMode(8);
                selectButton(8);
                break;
            case R.id.button10:
                cropView.setMode(9);
                selectButton(9);
                break;
            case R.id.button11:
                cropView.setMode(10);
                selectButton(10);
                break;
            case R.id.button_ok:
            case R.id.button_apply_action:
                onApplyClicked();
                break;
            case R.id.button_cancel_action:
                onCancelClicked();
                break;
            default:
                break;
        }
    }

    class CropClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            myClickHandler(v);
        }
    }
}
