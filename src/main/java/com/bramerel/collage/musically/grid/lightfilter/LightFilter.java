/*
 * Builds a filter by starting every field at a neutral value and letting each recognised line of
 * the raw resource overwrite its fields. A later line with the same key therefore wins, and lines
 * with unknown or empty keys are skipped. Curve lines are turned into 256-entry lookup tables as
 * they are read, while every other value is stored as parsed.
 */
package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * One light filter as read from its raw file. Each line is a key and its values; keys left out
 * keep the neutral values below:
 * <pre>
 * red|green|blue|master x y x y ...   curve points, sorted by x
 * saturation|brightness|contrast|hue|gamma value
 * vignette mode strength
 * grain amount size
 * plasma x y scale roughness octaves gain bias seed
 * light blendMode shift range opacity(percent)
 * offset x y
 * </pre>
 */
public class LightFilter {
    /**
     * Each curve table maps an input level 0..255 to an output level; the default identity table
     * leaves the channel unchanged.
     */
    int[] redCurve = identity();
    int[] greenCurve = identity();
    int[] blueCurve = identity();
    int[] masterCurve = identity();
    float saturation = 1;
    float brightness;
    float contrast = 1;
    float hue;
    float gamma = 1;
    int vignetteMode;
    float vignetteStrength;
    float grainAmount;
    float grainSize = 1;
    int plasmaX;
    int plasmaY;
    float plasmaScale = 1;
    float plasmaRoughness = 0.5f;
    int plasmaOctaves;
    float plasmaGain = 1;
    float plasmaBias;
    int plasmaSeed;
    int blendMode;
    int shift;
    int range;
    /**
     * Percent, as read; getOpacity scales it, so 75 becomes 0.75. It stays 0 when the file has no
     * light line.
     */
    int opacity;
    int offsetX;
    int offsetY;

    public float getOpacity() {
        return opacity / 100f;
    }

    public static LightFilter load(Context context, int rawId) {
        LightFilter filter = new LightFilter();
        // try-with-resources closes the reader, and the raw stream under it, even when parsing
        // throws.
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getResources().openRawResource(rawId)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming first keeps leading spaces from producing an empty first token; a blank
                // line yields a single empty token that matches no case.
                String[] v = line.trim().split("\\s+");
                switch (v[0]) {
                    case "red": filter.redCurve = curve(v); break;
                    case "green": filter.greenCurve = curve(v); break;
                    case "blue": filter.blueCurve = curve(v); break;
                    case "master": filter.masterCurve = curve(v); break;
                    // A line with fewer values than its key needs throws
                    // ArrayIndexOutOfBoundsException, and a bad number throws
                    // NumberFormatException; neither is caught here.
                    case "saturation": filter.saturation = Float.parseFloat(v[1]); break;
                    case "brightness": filter.brightness = Float.parseFloat(v[1]); break;
                    case "contrast": filter.contrast = Float.parseFloat(v[1]); break;
                    case "hue": filter.hue = Float.parseFloat(v[1]); break;
                    case "gamma": filter.gamma = Float.parseFloat(v[1]); break;
                    case "vignette":
                        filter.vignetteMode = Integer.parseInt(v[1]);
                        filter.vignetteStrength = Float.parseFloat(v[2]);
                        break;
                    case "grain":
                        filter.grainAmount = Float.parseFloat(v[1]);
                        filter.grainSize = Float.parseFloat(v[2]);
                        break;
                    case "plasma":
                        filter.plasmaX = Integer.parseInt(v[1]);
                        filter.plasmaY = Integer.parseInt(v[2]);
                        filter.plasmaScale = Float.parseFloat(v[3]);
                        filter.plasmaRoughness = Float.parseFloat(v[4]);
                        filter.plasmaOctaves = Integer.parseInt(v[5]);
                        filter.plasmaGain = Float.parseFloat(v[6]);
                        filter.plasmaBias = Float.parseFloat(v[7]);
                        filter.plasmaSeed = Integer.parseInt(v[8]);
                        break;
                    case "light":
                        filter.blendMode = Integer.parseInt(v[1]);
                        filter.shift = Integer.parseInt(v[2]);
                        filter.range = Integer.parseInt(v[3]);
                        filter.opacity = Integer.parseInt(v[4]);
                        break;
                    case "offset":
                        filter.offsetX = Integer.parseInt(v[1]);
                        filter.offsetY = Integer.parseInt(v[2]);
                        break;
                }
            }
        } catch (IOException e) {
            // A read failure is rethrown unchecked, so callers never get a partly filled filter.
            throw new RuntimeException(e);
        }
        return filter;
    }

    static int[] curve(String[] values) {
        // Tokens after the key pair up as x y and an odd trailing token is dropped, so red 0 0 128
        // 150 255 255 has seven tokens and gives (7-1)/2 = 3 points.
        CurvePoint[] points = new CurvePoint[(values.length - 1) / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new CurvePoint(Integer.parseInt(values[1 + 2 * i]), Float.parseFloat(values[2 + 2 * i]));
        }
        int[] table = new int[256];
        // The points are handed to LightFilterHelper.buildCurveTable to fill the 256-entry table.
        LightFilterHelper.buildCurveTable(points, table);
        return table;
    }

    static int[] identity() {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            // Each level maps to itself, a curve that changes nothing.
            table[i] = i;
        }
        return table;
    }
}
