// Stand-in for the Google Maps Android Utility Library (heatmaps): HeatmapTileProvider, the tile provider of
// a heat map layer, made with its Builder. The Builder checks its input as the real one (points given and not
// empty, radius 10..50, opacity 0..1); the provider keeps the points and settings, which tests read back.
// The stand-in map draws no tiles.
package com.google.maps.android.heatmaps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class HeatmapTileProvider implements TileProvider {
    public static final int DEFAULT_RADIUS = 20;
    public static final double DEFAULT_OPACITY = 0.7;

    private final List<LatLng> data;
    private final int radius;
    private final Gradient gradient;
    private final double opacity;

    private HeatmapTileProvider(Builder builder) {
        this.data = Collections.unmodifiableList(new ArrayList<>(builder.data));
        this.radius = builder.radius;
        this.gradient = builder.gradient;
        this.opacity = builder.opacity;
    }

    /** Stand-in read-back: the points of the heat map. */
    public List<LatLng> getData() {
        return data;
    }

    /** Stand-in read-back: the blur radius in pixels. */
    public int getRadius() {
        return radius;
    }

    /** Stand-in read-back: the gradient (null = the library's default green to red). */
    public Gradient getGradient() {
        return gradient;
    }

    /** Stand-in read-back: the layer opacity. */
    public double getOpacity() {
        return opacity;
    }

    public static class Builder {
        private Collection<LatLng> data;
        private int radius = DEFAULT_RADIUS;
        private Gradient gradient;
        private double opacity = DEFAULT_OPACITY;

        public Builder() {
        }

        public Builder data(Collection<LatLng> latLngs) {
            if (latLngs.isEmpty()) throw new IllegalArgumentException("No input points.");
            this.data = new ArrayList<>(latLngs);
            return this;
        }

        public Builder radius(int radius) {
            if (radius < 10 || radius > 50) throw new IllegalArgumentException("Radius not within bounds.");
            this.radius = radius;
            return this;
        }

        public Builder gradient(Gradient gradient) {
            this.gradient = gradient;
            return this;
        }

        public Builder opacity(double opacity) {
            if (opacity < 0 || opacity > 1) throw new IllegalArgumentException("Opacity must be in range [0, 1]");
            this.opacity = opacity;
            return this;
        }

        public HeatmapTileProvider build() {
            if (data == null) {
                throw new IllegalStateException("No input data: you must use either .data or .weightedData before building");
            }
            return new HeatmapTileProvider(this);
        }
    }
}
