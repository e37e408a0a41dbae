package com.bramerel.collage.musically.grid.lightfilter;

/**
 * A point of a tone curve: input level x (0..255) and output level y.
 */
public class CurvePoint {
    public int x;
    /**
     * x indexes a 256-entry table, so it is a whole number; y may be fractional.
     */
    public float y;

    public CurvePoint(int x, float y) {
        this.x = x;
        this.y = y;
    }
}
