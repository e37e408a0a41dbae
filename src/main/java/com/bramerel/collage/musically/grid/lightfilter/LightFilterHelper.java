/*
 * Applies colour-grading filters to Android bitmaps in place. Each filter runs in two passes.
 * renderPlasma first fills the static plasma buffer with smooth fractal noise sized to the bitmap.
 * applyAdjustment then takes every pixel through per-channel and master curve tables, a hue
 * rotation, saturation, brightness, contrast and gamma, blends in the plasma light, darkens or
 * lightens toward the corners, adds grain and writes the pixels back. applyFilter runs the two
 * passes in that order, so the buffer it reads is the one just rendered, and buildCurveTable and
 * computeSecondDerivatives turn curve control points into the 256-entry tables the first pass
 * indexes.
 */
package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;
import android.graphics.Bitmap;

import com.loldolls.onlinephotoeditor.camera.R;

import java.util.ArrayList;

/**
 * Holds the built-in light filters, loaded once per instance, and applies them through two
 * rendering calls over the bitmap's pixels.
 */
public class LightFilterHelper {
    /**
     * Filters in loadFilters order; applyFilterAt indexes this list, so an index outside it throws
     * IndexOutOfBoundsException.
     */
    ArrayList<LightFilter> filters;

    public LightFilterHelper(Context context) {
        // Every filter resource is loaded here at construction, not on first use.
        filters = loadFilters(context);
    }

    // The light that renderPlasma last rendered for a bitmap, 0..1 per pixel, read by the next
    // applyAdjustment; filters are applied one at a time.
    static float[] plasma;
    /**
     * Both stay 0 until the first renderPlasma, which keeps applyAdjustment's bounds test false so
     * the still-null buffer is never read.
     */
    static int plasmaWidth;
    static int plasmaHeight;

    // Curves per channel, then master; hue (degrees), saturation (0 grey, 1 unchanged), brightness
    // (-1..1), contrast (1 unchanged), gamma; the plasma light (shift + plasma * range, 0..255)
    // blended by blendMode (0 normal, 1 multiply, 2 screen, 3 overlay) with opacity inside the
    // rectangle, whose top-left corner the light starts at; vignette (mode 1 darker, 2 lighter
    // corners); grain (amount 0..1, in cells of grainSize pixels).
    static void applyAdjustment(Bitmap bitmap, int[] redCurve, int[] greenCurve, int[] blueCurve, int[] masterCurve, int shift, int range, int blendMode, float saturation, float brightness, float contrast, float hue, float gamma, int vignetteMode, float vignetteStrength, float grainAmount, float grainSize, int left, int top, int right, int bottom, float opacity) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Pixels are packed ARGB ints, row-major with stride width, and go back in one setPixels
        // call at the end.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        double angle = Math.toRadians(hue);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        // Hue rotation as a 3x3 RGB matrix. Each row's constants sum to 1 and its cos and sin
        // terms cancel, so greys (r = g = b) stay unchanged at any angle. At hue 0, cos is 1 and
        // sin is 0, so the matrix is the identity, e.g. the first row becomes 0.213 + 0.787, 0.715
        // - 0.715, 0.072 - 0.072 = 1, 0, 0.
        float[] m = {
                0.213f + cos * 0.787f - sin * 0.213f, 0.715f - cos * 0.715f - sin * 0.715f, 0.072f - cos * 0.072f + sin * 0.928f,
                0.213f - cos * 0.213f + sin * 0.143f, 0.715f + cos * 0.285f + sin * 0.140f, 0.072f - cos * 0.072f - sin * 0.283f,
                0.213f - cos * 0.213f - sin * 0.787f, 0.715f - cos * 0.715f + sin * 0.715f, 0.072f + cos * 0.928f + sin * 0.072f};
        // Built once per call. Gamma 1 leaves values unchanged, gamma 2 lifts 64 to about 128 (255
        // * sqrt(64/255)), and values below 1 darken the midtones.
        float[] gammaTable = new float[256];
        for (int i = 0; i < 256; i++) {
            gammaTable[i] = (float) (255.0 * Math.pow(i / 255.0, 1.0 / gamma));
        }
        // Grain is constant over grainCell-by-grainCell blocks. The floor of 1 keeps the integer
        // division of x and y below from dividing by zero when grainSize is 0 or less, and a
        // grainSize of 2.6 rounds to 3-pixel blocks.
        int grainCell = Math.max(1, Math.round(grainSize));
        float centerX = width / 2f;
        float centerY = height / 2f;
        float[] rgb = new float[3];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = pixels[y * width + x];
                // Each channel goes through its own curve and then the shared master curve, so all
                // four tables need 256 entries holding 0..255, as buildCurveTable produces.
                float r = masterCurve[redCurve[(color >> 16) & 0xff]];
                float g = masterCurve[greenCurve[(color >> 8) & 0xff]];
                float b = masterCurve[blueCurve[color & 0xff]];
                rgb[0] = m[0] * r + m[1] * g + m[2] * b;
                rgb[1] = m[3] * r + m[4] * g + m[5] * b;
                rgb[2] = m[6] * r + m[7] * g + m[8] * b;
                // Grey is taken once from the hue-rotated colour, before the channel loop
                // overwrites rgb, so every channel mixes toward the same grey.
                float grey = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2];
                // -1 marks a pixel outside the lit area. Inside it, clamp makes light at least 0,
                // so the light >= 0 test below tells the two cases apart.
                float light = -1;
                int lightX = x - left;
                int lightY = y - top;
                // Light is read at the pixel's offset from the rectangle's corner, and only where
                // that falls inside the last rendered plasma. With an offset of 20, pixel column
                // 20 reads plasma column 0 and columns 0..19 stay unlit. Shift 50, range 100 and
                // plasma 0.5 give light 100.
                if (x < right && y < bottom && lightX >= 0 && lightY >= 0 && lightX < plasmaWidth && lightY < plasmaHeight) {
                    light = clamp(shift + plasma[lightY * plasmaWidth + lightX] * range);
                }
                float vignette = 0;
                if (vignetteMode != 0) {
                    // dx and dy run from about -1 at the left or top edge to 1 at the right or
                    // bottom. dx² + dy² is therefore 0 at the centre and near 2 at a corner, which
                    // makes vignette about vignetteStrength in the corners.
                    float dx = (x + 0.5f - centerX) / centerX;
                    float dy = (y + 0.5f - centerY) / centerY;
                    vignette = vignetteStrength * (dx * dx + dy * dy) / 2f;
                }
                // noise is 0..1, so this is -1..1 scaled by grainAmount * 128, or ±128 at amount
                // 1. Seed 0 and one value shared by all three channels make the grain colourless
                // and the same on every run.
                float grain = (noise(x / grainCell, y / grainCell, 0) * 2f - 1f) * grainAmount * 128f;
                for (int c = 0; c < 3; c++) {
                    // Steps run in a fixed order: saturation toward grey, brightness shift,
                    // contrast about mid-grey 127.5, gamma lookup, light blend, vignette, then
                    // grain.
                    float v = grey + (rgb[c] - grey) * saturation;
                    v = (v + brightness * 255f - 127.5f) * contrast + 127.5f;
                    // Adding 0.5 before the clamped int cast rounds to the nearest table index,
                    // and the clamp keeps that index within 0..255.
                    v = gammaTable[(int) clamp(v + 0.5f)];
                    if (light >= 0) {
                        // opacity mixes the blended value with the unblended one: 0 keeps v and 1
                        // takes the full blend. Base 200 with normal-mode light 100 at opacity 0.5
                        // gives 150.
                        v = v + (blend(v, light, blendMode) - v) * opacity;
                    }
                    if (vignetteMode == 1) {
                        // With strength 0.5, a corner pixel is roughly halved here, while mode 2
                        // instead moves it about halfway toward 255.
                        v = v * (1f - vignette);
                    } else if (vignetteMode == 2) {
                        v = v + (255f - v) * vignette;
                    }
                    // This +0.5 with the clamp, and the int casts when packing below, round each
                    // channel into 0..255.
                    rgb[c] = clamp(v + grain + 0.5f);
                }
                // Alpha is copied unchanged from the source pixel.
                pixels[y * width + x] = (color & 0xff000000) | ((int) rgb[0] << 16) | ((int) rgb[1] << 8) | (int) rgb[2];
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    // Fractal value noise of the given octaves (each twice the frequency and roughness times the
    // weight of the one before), its first octave plasmaScale times the bitmap's larger side, moved
    // by plasmaX/plasmaY, then gain and bias, kept in 0..1.
    static void renderPlasma(Bitmap bitmap, int plasmaX, int plasmaY, float plasmaScale, float plasmaRoughness, int plasmaOctaves, float plasmaGain, float plasmaBias, int plasmaSeed) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float[] light = new float[width * height];
        // Pixel span of one noise cell at the first octave: a 400x300 bitmap with scale 0.5 gives
        // 200-pixel cells, then 100, 50 and so on.
        float size = Math.max(width, height) * plasmaScale;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float sum = 0;
                float total = 0;
                float weight = 1;
                float frequency = 1f / size;
                for (int octave = 0; octave < plasmaOctaves; octave++) {
                    // Adding the octave to the seed gives each octave its own lattice, and
                    // plasmaX/plasmaY shift where the pattern is sampled.
                    sum += weight * smoothNoise((x + plasmaX) * frequency, (y + plasmaY) * frequency, plasmaSeed + octave);
                    total += weight;
                    weight *= plasmaRoughness;
                    frequency *= 2;
                }
                // Dividing by total makes a weighted average that stays in 0..1 before gain and
                // bias. Roughness 0.5 over three octaves weights them 1, 0.5 and 0.25, for a total
                // of 1.75. With no octaves total is 0 and the value is just the bias.
                float value = plasmaBias + plasmaGain * (total > 0 ? sum / total : 0);
                light[y * width + x] = Math.max(0f, Math.min(1f, value));
            }
        }
        // Buffer and size are stored together for the next applyAdjustment to read.
        plasma = light;
        plasmaWidth = width;
        plasmaHeight = height;
    }

    /**
     * Combines a 0..255 channel value with light in the same range. Multiply turns 200 and 100
     * into about 78. Screen gives 255 - 55 * 155 / 255, about 222. Overlay multiplies below base
     * 128 and screens above it, and mode 0 or any unknown mode returns the light itself.
     */
    static float blend(float base, float light, int blendMode) {
        switch (blendMode) {
            case 1:
                return base * light / 255f;
            case 2:
                return 255f - (255f - base) * (255f - light) / 255f;
            case 3:
                return base < 128 ? 2f * base * light / 255f : 255f - 2f * (255f - base) * (255f - light) / 255f;
            default:
                return light;
        }
    }

    static float clamp(float value) {
        return Math.max(0f, Math.min(255f, value));
    }

    // 0..1, the same for the same cell and seed on every machine.
    static float noise(int x, int y, int seed) {
        // Java int multiplication wraps identically on any JVM, so the hash is deterministic; >>>
        // shifts in zeros so the sign bit does not spread.
        int h = x * 374761393 + y * 668265263 + seed * 1274126177;
        h = (h ^ (h >>> 13)) * 1103515245;
        h = h ^ (h >>> 16);
        // The low 24 bits divided by 0xffffff give a value from 0 to 1 inclusive.
        return (h & 0xffffff) / (float) 0xffffff;
    }

    /**
     * Interpolates the hashed values at the four corners of the unit cell containing (x, y), first
     * along x, then between the two rows along y.
     */
    static float smoothNoise(float x, float y, int seed) {
        // floor, not a cast, so negative coordinates land in the cell below: x = -0.25 gives x0 =
        // -1 and fx = 0.75.
        int x0 = (int) Math.floor(x);
        int y0 = (int) Math.floor(y);
        float fx = x - x0;
        float fy = y - y0;
        // Smoothstep easing 3t² - 2t³ has zero slope at both cell edges, so neighbouring cells
        // join without creases; fx 0.75 becomes 0.84375.
        fx = fx * fx * (3 - 2 * fx);
        fy = fy * fy * (3 - 2 * fy);
        float top = noise(x0, y0, seed) + (noise(x0 + 1, y0, seed) - noise(x0, y0, seed)) * fx;
        float bottom = noise(x0, y0 + 1, seed) + (noise(x0 + 1, y0 + 1, seed) - noise(x0, y0 + 1, seed)) * fx;
        return top + (bottom - top) * fy;
    }

    /**
     * List order is the index applyFilterAt takes: autumn is 0 and acaip, the last, is 48.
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
        // Points must be sorted by ascending x, since each segment fills from start.x up to end.x.
        // Fewer than two points leave the table untouched.
        double[] secondDerivatives = computeSecondDerivatives(points);
        for (int i = 0; i < points.length - 1; i++) {
            CurvePoint start = points[i];
            CurvePoint end = points[i + 1];
            // Entries before the first point are flat at its y.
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
            for (int x = start.x; x < end.x; x++) {
                double offset = (double) (x - start.x);
                double span = (double) (end.x - start.x);
                double t = offset / span;
                double oneMinusT = 1.0d - t;
                double spanSquared = span * span;
                // Cubic spline segment: the linear blend of the two ends plus curvature terms
                // weighted by (1-t)³-(1-t) and t³-t, times span²/6. Both terms are zero at t = 0
                // and t = 1, so the curve passes through each point. For points (0,0) and
                // (255,255) the second derivatives are 0 and table[x] equals x.
                double linear = (((double) start.y) * oneMinusT) + (((double) end.y) * t);
                double startDerivative = secondDerivatives[i];
                double startTerm = ((oneMinusT * oneMinusT * oneMinusT) - oneMinusT) * startDerivative;
                double correction = ((t * t * t) - t) * secondDerivatives[i + 1] + startTerm;
                double scale = spanSquared / 6.0d;
                double value = linear + (scale * correction);
                // x values past 255 are computed but not stored.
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
            // After the last point the table is flat at its y, down to entry 255 itself when the
            // last point is at 255.
            if (i == points.length - 2 && end.x <= 255) {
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
        // Needs at least one point, since row 0 is written unconditionally.
        int length = points.length;
        double[][] matrix = new double[length][3];
        double[] rhs = new double[length];
        // The first and last rows hold only 1 on the diagonal with right-hand side 0, fixing the
        // second derivative at both ends to 0.
        matrix[0][1] = 1.0d;
        for (int i = 1; i < length - 1; i++) {
            // Each inner row links neighbouring second derivatives through the x gaps. Its
            // right-hand side is the change of slope at point i, so collinear points give all
            // zeros and straight segments.
            matrix[i][0] = ((double) (points[i].x - points[i - 1].x)) / 6.0d;
            matrix[i][1] = ((double) (points[i + 1].x - points[i - 1].x)) / 3.0d;
            matrix[i][2] = ((double) (points[i + 1].x - points[i].x)) / 6.0d;
            rhs[i] = (points[i + 1].y - points[i].y) / (points[i + 1].x - points[i].x) - (points[i].y - points[i - 1].y) / (points[i].x - points[i - 1].x);
        }
        matrix[length - 1][1] = 1.0d;
        // Forward sweep subtracts a multiple of the row above to clear each sub-diagonal entry.
        for (int i = 1; i < length; i++) {
            double factor = matrix[i][0] / matrix[i - 1][1];
            matrix[i][1] = matrix[i][1] - (matrix[i - 1][2] * factor);
            matrix[i][0] = 0.0d;
            rhs[i] = rhs[i] - (rhs[i - 1] * factor);
        }
        // Backward sweep clears each super-diagonal entry using the row below, leaving a diagonal
        // system that takes one division per row.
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
        // Must run before applyAdjustment, which reads the static buffer this fills.
        renderPlasma(bitmap, filter.plasmaX, filter.plasmaY, filter.plasmaScale, filter.plasmaRoughness, filter.plasmaOctaves, filter.plasmaGain, filter.plasmaBias, filter.plasmaSeed);
        // The lit rectangle is the bitmap moved by the filter's offset, so right and bottom reach
        // past the bitmap and only left and top clip.
        applyAdjustment(bitmap, filter.redCurve, filter.greenCurve, filter.blueCurve, filter.masterCurve, filter.shift, filter.range, filter.blendMode, filter.saturation, filter.brightness, filter.contrast, filter.hue, filter.gamma, filter.vignetteMode, filter.vignetteStrength, filter.grainAmount, filter.grainSize, filter.offsetX, filter.offsetY, bitmap.getWidth() + filter.offsetX, bitmap.getHeight() + filter.offsetY, filter.getOpacity());
    }

    public void applyFilterAt(Bitmap bitmap, int index) {
        // The bitmap is changed in place.
        applyFilter(bitmap, filters.get(index));
    }
}
