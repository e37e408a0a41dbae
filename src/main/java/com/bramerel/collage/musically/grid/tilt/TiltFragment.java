/*
 * Hosts a TiltView over the source and overlay bitmaps, with three mode buttons and OK and Cancel.
 * setBitmaps, setTiltState and setListener take effect only if called before onCreateView, which
 * reads those fields when it builds the view. A mode button sets the controller's mode and
 * highlights that button. OK hands the controller's state to the listener's onApply, and Cancel
 * calls onCancel.
 */
package com.bramerel.collage.musically.grid.tilt;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.loldolls.onlinephotoeditor.camera.R;

public class TiltFragment extends Fragment {
    TiltState tiltState;
    public Bitmap sourceBitmap;
    public Bitmap overlayBitmap;
    TiltListener listener;
    TiltView tiltView;
    /**
     * Ordered none, radial, linear. selectMode indexes it with mode.index(), so the highlight
     * matches only if index() gives 0, 1 and 2 for those modes.
     */
    Button[] tiltButtons = new Button[3];
    View.OnClickListener clickListener = new ClickHandler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.fragment_tilt_art, container, false);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Built with the display size in pixels and the preset state, which may be null.
        tiltView = new TiltView(getActivity(), sourceBitmap, overlayBitmap, display.getWidth(), display.getHeight(), tiltState);
        FrameLayout.LayoutParams tiltParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Sized to its own content and centred in the container.
        tiltParams.gravity = Gravity.CENTER;
        ((FrameLayout)view.findViewById(R.id.tilt_view_container)).addView(tiltView, tiltParams);
        Button btnFilterNone = (Button)view.findViewById(R.id.tilt_button_none); btnFilterNone.setOnClickListener(clickListener);
        Button btnFilterRadial = (Button)view.findViewById(R.id.tilt_button_radial); btnFilterRadial.setOnClickListener(clickListener);
        Button btnFilterLinear = (Button)view.findViewById(R.id.tilt_button_linear); btnFilterLinear.setOnClickListener(clickListener);
        tiltButtons[0] = btnFilterNone;
        tiltButtons[1] = btnFilterRadial;
        tiltButtons[2] = btnFilterLinear;
        // A preset state decides the first highlight. Otherwise the controller's state is used if
        // present, and with neither no button is highlighted.
        if (this.tiltState != null) {
            selectMode(tiltState.mode);
        } else if (tiltView != null) {
            if (tiltView.controller != null) {
                if (tiltView.controller.state != null) {
                    selectMode(tiltView.controller.state.mode);
                }
            }
        }
        // OK and Cancel share the mode buttons' handler, which tells them apart by view id.
        view.findViewById(R.id.tilt_ok).setOnClickListener(clickListener);
        view.findViewById(R.id.tilt_cancel).setOnClickListener(clickListener);
        return view;
    }

    /**
     * Same effect as Cancel, and does nothing without a listener.
     */
    public void finish() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    public void setBitmaps(Bitmap src, Bitmap overlay) {
        this.sourceBitmap = src;
        this.overlayBitmap = overlay;
    }

    public void setTiltState(TiltState state) {
        this.tiltState = state;
    }

    public void setListener(TiltListener listener) {
        this.listener = listener;
    }

    /**
     * Each mode click updates the controller before the highlight, keeping the view and the
     * buttons on the same mode.
     */
    class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tilt_button_none) {
                tiltView.controller.setMode(TiltState.TiltMode.NONE);
                selectMode(TiltState.TiltMode.NONE);
            } else if (id == R.id.tilt_button_radial) {
                tiltView.controller.setMode(TiltState.TiltMode.RADIAL);
                selectMode(TiltState.TiltMode.RADIAL);
            } else if (id == R.id.tilt_button_linear) {
                tiltView.controller.setMode(TiltState.TiltMode.LINEAR);
                selectMode(TiltState.TiltMode.LINEAR);
            } else if (id == R.id.tilt_ok) {
                // Passes the controller's current state to the host.
                listener.onApply(tiltView.controller.state);
            } else if (id == R.id.tilt_cancel) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        }
    }

    // Resets all mode buttons and highlights the one for the given mode.
    private void selectMode(TiltState.TiltMode mode) {
        for( Button b : tiltButtons)
            b.setBackgroundResource(R.drawable.selector_btn_tilt_mode);
        tiltButtons[mode.index()].setBackgroundResource(R.color.lib_footer_button_color_pressed);
    }

    /**
     * Implemented by the host: onApply receives the chosen state, and onCancel is called both from
     * Cancel and from finish.
     */
    public interface TiltListener {
        void onApply(TiltState state);
        void onCancel();
    }
}
