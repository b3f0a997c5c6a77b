/*
 * Supplies fixed tuning values for a color-flash game and picks random palettes from its own
 * PaletteSet. pickRandomColor draws a palette index uniformly, and when a previous palette has
 * been set through setPreviousColor it keeps drawing until the result is a different object.
 * pickRandomColor does not update previousColor itself, so callers must pass each pick back
 * through setPreviousColor to avoid a repeat on the next draw. The remaining members are plain
 * getters and setters over defaults.
 */
package com.rentano.games.tooquickly;

import android.util.Log;

import java.util.Random;

public class ColorPicker {

    private int maxAttempts = 10;

    private float fadeFactor = 1f/2f;
    private float scaleFactor = 2f;
    private int flashCount = 5;
    private double delay = 10;
    private double minAmplitude = 1.0;
    private double midFactor = 1.5;
    private double maxFactor = 2.0;
    private double angle = 45;

    private PaletteSet palette = new PaletteSet();
    private PaletteSet.Palette currentColor;
    private PaletteSet.Palette previousColor;
    private Random random = new Random();

    public int getFlashCount() {
        return flashCount;
    }

    public void setMaxAttempts(int max) {
        maxAttempts = max;
    }

    public void setPreviousColor(PaletteSet.Palette color) {
        previousColor = color;
    }

    public int getMaxAttempts() { return maxAttempts; }

    public float getFadeFactor() {
        return fadeFactor;
    }

    public float getScaleFactor() { return scaleFactor; }

    public double getDelay() { return delay; }

    /**
     * getPaletteCount loads the palettes on first use, so the index bound is known before
     * getPalette is called. The loop compares references with ==, which works because PaletteSet
     * keeps and returns the same Palette objects. With ten palettes, each draw has a 1 in 10
     * chance of matching the previous palette and being drawn again.
     */
    public PaletteSet.Palette pickRandomColor() {
        if (getPreviousColor() != null) {
            do {
                currentColor = palette.getPalette(random.nextInt(palette.getPaletteCount()));
                Log.d("Updated_Random_color", String.valueOf(currentColor));
                Log.d("Past_color", String.valueOf(getPreviousColor()));
            } while (currentColor == getPreviousColor());
        }
        else {
            currentColor = palette.getPalette(random.nextInt(palette.getPaletteCount()));
            Log.d("Random_color", String.valueOf(currentColor));
        }
        return currentColor;
    }

    public PaletteSet.Palette getPreviousColor() {
        return previousColor;
    }

    public double getMinAmplitude() {
        return minAmplitude;
    }

    public double getMidFactor() { return midFactor; }

    public double getMaxFactor() { return maxFactor; }

    public double getAngle() { return angle; }
}
