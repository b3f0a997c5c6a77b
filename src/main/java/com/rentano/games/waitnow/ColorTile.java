package com.rentano.games.waitnow;

/**
 * One tile's colour pair: the background and shadow colour resource ids, not ARGB values.
 */
public class ColorTile {

    private int backgroundColor;
    private int shadowColor;

    public ColorTile(int backgroundColor, int shadowColor) {
        this.backgroundColor = backgroundColor;
        this.shadowColor = shadowColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }
}
