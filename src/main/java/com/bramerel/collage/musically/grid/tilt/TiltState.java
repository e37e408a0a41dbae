package com.bramerel.collage.musically.grid.tilt;

/**
 * The tilt-shift chosen in TiltView: the mode and the sharp focus, in fractions of the image so
 * that it applies to the photo at any size.
 */
public class TiltState {

    public TiltMode mode;
    // Centre of the focus, as fractions of the image width and height.
    public float focusX, focusY;
    // Radius of the circle (RADIAL) or half height of the band (LINEAR), as a fraction of the
    // shorter image side.
    public float radius;

    public TiltState(TiltMode mode, float focusX, float focusY, float radius) {
        this.mode = mode;
        this.focusX = focusX;
        this.focusY = focusY;
        this.radius = radius;
    }

    public enum TiltMode {
        NONE, RADIAL, LINEAR;

        // Position of the mode's button in TiltFragment.
        public int index() {
            // Follows declaration order, so reordering the constants moves them to other buttons
            // in TiltFragment.
            return ordinal();
        }
    }
}
