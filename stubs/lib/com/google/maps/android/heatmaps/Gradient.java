// Stand-in for the Google Maps Android Utility Library (heatmaps): Gradient, the colours of a heat map and
// the intensities (0..1) where each starts. Validates as the real one; the stand-in draws no tiles, so no
// colour map is computed.
package com.google.maps.android.heatmaps;

public class Gradient {
    public final int mColorMapSize;
    public int[] mColors;
    public float[] mStartPoints;

    public Gradient(int[] colors, float[] startPoints) {
        this(colors, startPoints, 1000);
    }

    public Gradient(int[] colors, float[] startPoints, int colorMapSize) {
        if (colors.length != startPoints.length) {
            throw new IllegalArgumentException("colors and startPoints should be same length");
        }
        if (colors.length == 0) {
            throw new IllegalArgumentException("No colors have been defined");
        }
        for (int i = 1; i < startPoints.length; i++) {
            if (startPoints[i] <= startPoints[i - 1]) {
                throw new IllegalArgumentException("startPoints should be in increasing order");
            }
        }
        mColors = colors.clone();
        mStartPoints = startPoints.clone();
        mColorMapSize = colorMapSize;
    }
}
