// Stand-in for the Google Maps Android API: Projection, turns screen points of a GoogleMap into lat/lngs.
// The stand-in map has no renderer, so this is plain Web Mercator math (256 dp tiles, world = 256 dp x 2^zoom)
// over the map view's size, with the camera target in the middle of the padded view, bearing 0.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;
    private static final double MAX_LATITUDE = 85.05112878;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final int[] padding;
    private final float density;

    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.padding = padding.clone();
        this.density = density;
    }

    public LatLng fromScreenLocation(Point point) {
        double size = worldSize(camera.zoom, density);
        double centerX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
        double centerY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
        double x = worldX(camera.target.longitude, size) + (point.x - centerX);
        double y = worldY(camera.target.latitude, size) + (point.y - centerY);
        return new LatLng(latitudeAt(Math.max(0.0, Math.min(size, y)), size), longitudeAt(x, size));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(farLeft).include(farRight).include(nearLeft).include(nearRight).build();
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    /** World width and height in pixels at {@code zoom}. */
    static double worldSize(double zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    static double worldX(double longitude, double size) {
        return (longitude + 180.0) / 360.0 * size;
    }

    static double worldY(double latitude, double size) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return (0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI)) * size;
    }

    static double longitudeAt(double x, double size) {
        return x / size * 360.0 - 180.0;
    }

    static double latitudeAt(double y, double size) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y / size))));
    }
}
