package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;
import android.graphics.Bitmap;

import com.loldolls.onlinephotoeditor.camera.R;

import java.util.ArrayList;

/**
 * Holds the built-in light filters, loaded once per instance, and applies them through native
 * rendering calls.
 */
public class LightFilterHelper {
    ArrayList<LightFilter> filters;

    public LightFilterHelper(Context context) {
        filters = loadFilters(context);
    }

    static native void applyAdjustment(Bitmap bitmap, int[] redCurve, int[] greenCurve, int[] blueCurve, int[] masterCurve, int shift, int range, int blendMode, float saturation, float brightness, float contrast, float hue, float gamma, int vignetteMode, float vignetteStrength, float grainAmount, float grainSize, int left, int top, int right, int bottom, float opacity);

    static native void renderPlasma2(Bitmap bitmap, int plasmaX, int plasmaY, float plasmaScale, float plasmaRoughness, int plasmaOctaves, float plasmaGain, float plasmaBias, int plasmaSeed);

    /**
     * List order defines the index used by applyFilterAt, so reordering or inserting entries
     * shifts which filter each index selects.
     */
    public static ArrayList<LightFilter> loadFilters(Context context) {
        ArrayList<LightFilter> filters = new ArrayList<>();
        filters.add(LightFilter.load(context, R.raw.autumn));
        filters.add(LightFilter.load(context, R.raw.basic));
        filters.add(LightFilter.load(context, R.raw.cp0));
        filters.add(LightFilter.load(context, R.raw.basicgreen));
        filters.add(LightFilter.load(context, R.raw.basicwarm));
        filters.add(LightFilter.load(context, R.raw.bluehdr));
        filters.add(LightFilter.load(context, R.raw.cporiginal));
        filters.add(LightFilter.load(context, R.raw.pink));
        filters.add(LightFilter.load(context, R.raw.retrox));
        filters.add(LightFilter.load(context, R.raw.cfr));
        filters.add(LightFilter.load(context, R.raw.darkhdr));
        filters.add(LightFilter.load(context, R.raw.deneysel));
        filters.add(LightFilter.load(context, R.raw.depblue));
        filters.add(LightFilter.load(context, R.raw.dx));
        filters.add(LightFilter.load(context, R.raw.bluehdr2));
        filters.add(LightFilter.load(context, R.raw.cmylmz));
        filters.add(LightFilter.load(context, R.raw.pink2));
        filters.add(LightFilter.load(context, R.raw.elegant));
        filters.add(LightFilter.load(context, R.raw.hdrsimple));
        filters.add(LightFilter.load(context, R.raw.retro1));
        filters.add(LightFilter.load(context, R.raw.greenx));
        filters.add(LightFilter.load(context, R.raw.weirdo));
        filters.add(LightFilter.load(context, R.raw.retrosepia));
        filters.add(LightFilter.load(context, R.raw.gangam));
        filters.add(LightFilter.load(context, R.raw.hhdrx));
        filters.add(LightFilter.load(context, R.raw.interest));
        filters.add(LightFilter.load(context, R.raw.nostalgic));
        filters.add(LightFilter.load(context, R.raw.retro4));
        filters.add(LightFilter.load(context, R.raw.vignette));
        filters.add(LightFilter.load(context, R.raw.old1));
        filters.add(LightFilter.load(context, R.raw.old2));
        filters.add(LightFilter.load(context, R.raw.old3));
        filters.add(LightFilter.load(context, R.raw.old4));
        filters.add(LightFilter.load(context, R.raw.old5));
        filters.add(LightFilter.load(context, R.raw.bw));
        filters.add(LightFilter.load(context, R.raw.bw2));
        filters.add(LightFilter.load(context, R.raw.bw3));
        filters.add(LightFilter.load(context, R.raw.bw4));
        filters.add(LightFilter.load(context, R.raw.bw5));
        filters.add(LightFilter.load(context, R.raw.bw6));
        filters.add(LightFilter.load(context, R.raw.bw8));
        filters.add(LightFilter.load(context, R.raw.bw9));
        filters.add(LightFilter.load(context, R.raw.bw10));
        filters.add(LightFilter.load(context, R.raw.us1));
        filters.add(LightFilter.load(context, R.raw.us2));
        filters.add(LightFilter.load(context, R.raw.painty));
        filters.add(LightFilter.load(context, R.raw.paint));
        filters.add(LightFilter.load(context, R.raw.cartt));
        filters.add(LightFilter.load(context, R.raw.acaip));
        return filters;
    }

    // Fills a 256-entry lookup table by cubic spline interpolation through the points, clamped to 0..255.
    public static void buildCurveTable(CurvePoint[] points, int[] table) {
        double[] secondDerivatives = computeSecondDerivatives(points);
        // Each pass fills the segment [points[i].x, points[i+1].x); points must be sorted by
        // strictly increasing x, or span is zero or negative.
        for (int i = 0; i < points.length - 1; i++) {
            CurvePoint start = points[i];
            CurvePoint end = points[i + 1];
            // Before the first point the table is flat at the first point's y, e.g. a first point
            // (30, 10) fills entries 0..29 with 10.
            if (i == 0 && start.x > 0) {
                for (int x = 0; x < start.x; x++) {
                    if (x < 256) {
                        table[x] = Math.round(start.y);
                        if (table[x] < 0) {
                            table[x] = 0;
                        }
                        if (table[x] > 255) {
                            table[x] = 255;
                        }
                    }
                }
            }
            // Cubic spline between two knots, linear blend plus a second-derivative correction
            // scaled by span²/6; at t=0 or t=1 the correction is zero, so the curve passes exactly
            // through each point.
            for (int x = start.x; x < end.x; x++) {
                double offset = (double) (x - start.x);
                double span = (double) (end.x - start.x);
                double t = offset / span;
                double oneMinusT = 1.0d - t;
                double spanSquared = span * span;
                double linear = (((double) start.y) * oneMinusT) + (((double) end.y) * t);
                double startDerivative = secondDerivatives[i];
                double startTerm = ((oneMinusT * oneMinusT * oneMinusT) - oneMinusT) * startDerivative;
                double correction = ((t * t * t) - t) * secondDerivatives[i + 1] + startTerm;
                double scale = spanSquared / 6.0d;
                double value = linear + (scale * correction);
                // x values at or above 256 are dropped rather than written, which keeps the table
                // index in bounds.
                if (x < 256) {
                    table[x] = (int) Math.round(value);
                    if (table[x] < 0) {
                        table[x] = 0;
                    }
                    if (table[x] > 255) {
                        table[x] = 255;
                    }
                }
            }
            // After the last point the table is flat at its y; when end.x is exactly 255 that
            // entry is instead left unwritten by this method.
            if (i == points.length - 2 && end.x < 255) {
                for (int x = end.x; x < 256; x++) {
                    if (x < 256) {
                        table[x] = Math.round(end.y);
                        if (table[x] < 0) {
                            table[x] = 0;
                        }
                        if (table[x] > 255) {
                            table[x] = 255;
                        }
                    }
                }
            }
        }
    }

    // Solves the tridiagonal system giving the spline's second derivative at each point.
    public static double[] computeSecondDerivatives(CurvePoint... points) {
        // Needs at least two points; with one point the pivot loops read past the arrays.
        int length = points.length;
        double[][] matrix = new double[length][3];
        double[] rhs = new double[length];
        // Diagonal entries of 1 with zero right-hand side at both ends give a natural spline,
        // whose second derivative is 0 at the first and last point.
        matrix[0][1] = 1.0d;
        for (int i = 1; i < length - 1; i++) {
            matrix[i][0] = ((double) (points[i].x - points[i - 1].x)) / 6.0d;
            matrix[i][1] = ((double) (points[i + 1].x - points[i - 1].x)) / 3.0d;
            matrix[i][2] = ((double) (points[i + 1].x - points[i].x)) / 6.0d;
            // rhs is the change in slope at point i; both divisors are ints, so duplicate x values
            // divide by zero.
            rhs[i] = (points[i + 1].y - points[i].y) / (points[i + 1].x - points[i].x) - (points[i].y - points[i - 1].y) / (points[i].x - points[i - 1].x);
        }
        matrix[length - 1][1] = 1.0d;
        // Forward elimination clears the sub-diagonal, then the backward pass clears the
        // super-diagonal, leaving a diagonal system solved by a single division per row.
        for (int i = 1; i < length; i++) {
            double factor = matrix[i][0] / matrix[i - 1][1];
            matrix[i][1] = matrix[i][1] - (matrix[i - 1][2] * factor);
            matrix[i][0] = 0.0d;
            rhs[i] = rhs[i] - (rhs[i - 1] * factor);
        }
        for (int i = length - 2; i >= 0; i--) {
            double factor = matrix[i][2] / matrix[i + 1][1];
            matrix[i][1] = matrix[i][1] - (matrix[i + 1][0] * factor);
            matrix[i][2] = 0.0d;
            rhs[i] = rhs[i] - (rhs[i + 1] * factor);
        }
        double[] secondDerivatives = new double[length];
        for (int i = 0; i < length; i++) {
            secondDerivatives[i] = rhs[i] / matrix[i][1];
        }
        return secondDerivatives;
    }

    public static void applyFilter(Bitmap bitmap, LightFilter filter) {
        // The plasma is rendered into the bitmap before the adjustment pass runs over it.
        renderPlasma2(bitmap, filter.plasmaX, filter.plasmaY, filter.plasmaScale, filter.plasmaRoughness, filter.plasmaOctaves, filter.plasmaGain, filter.plasmaBias, filter.plasmaSeed);
        // The region passed is the bitmap's own size shifted by the filter offset, i.e. left/top =
        // offset and right/bottom = size + offset.
        applyAdjustment(bitmap, filter.redCurve, filter.greenCurve, filter.blueCurve, filter.masterCurve, filter.shift, filter.range, filter.blendMode, filter.saturation, filter.brightness, filter.contrast, filter.hue, filter.gamma, filter.vignetteMode, filter.vignetteStrength, filter.grainAmount, filter.grainSize, filter.offsetX, filter.offsetY, bitmap.getWidth() + filter.offsetX, bitmap.getHeight() + filter.offsetY, filter.getOpacity());
    }

    /**
     * Index must be within 0..filters.size()-1, otherwise ArrayList.get throws.
     */
    public void applyFilterAt(Bitmap bitmap, int index) {
        applyFilter(bitmap, filters.get(index));
    }
}
