// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk): Projection, turns screen points of a
// TencentMap into lat/lngs. Plain Web Mercator math (256 dp tiles, world = 256 dp x 2^zoom) over the map
// view's size, with the camera target in the middle of the padded view, bearing 0.
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Point;
import android.graphics.Rect;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.VisibleRegion;

public class Projection {
    static final float MIN_ZOOM = 3.0f;
    static final float MAX_ZOOM = 20.0f;
    private static final double MAX_LATITUDE = 85.05112878;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final Rect padding;
    private final float density;

    Projection(CameraPosition camera, int width, int height, Rect padding, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.padding = new Rect(padding);
        this.density = density;
    }

    /**
     * Tilt is ignored here: each point maps as if the map were flat, while the real SDK's tilted
     * camera shifts screen points by perspective.
     */
    public LatLng fromScreenLocation(Point point) {
        double size = worldSize(camera.zoom, density);
        double centerX = padding.left + (width - padding.left - padding.right) / 2.0;
        double centerY = padding.top + (height - padding.top - padding.bottom) / 2.0;
        double x = worldX(camera.target.longitude, size) + (point.x - centerX);
        double y = worldY(camera.target.latitude, size) + (point.y - centerY);
        return new LatLng(latitudeAt(Math.max(0.0, Math.min(size, y)), size), longitudeAt(x, size));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLngBounds bounds = new LatLngBounds(new LatLng(nearLeft.latitude, nearLeft.longitude),
                new LatLng(farRight.latitude, farRight.longitude));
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

    /** The longitude at world x, wrapped into [-180, 180). */
    static double longitudeAt(double x, double size) {
        double longitude = x / size * 360.0 - 180.0;
        return ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
    }

    static double latitudeAt(double y, double size) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y / size))));
    }
}
