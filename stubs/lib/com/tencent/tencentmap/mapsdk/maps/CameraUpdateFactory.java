// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk): CameraUpdateFactory, makes camera moves.
// newLatLngBoundsRect fits the bounds into the map view less the given margins (Web Mercator, see Projection),
// zoom kept within 3..20; before the view has a size, or when the margins leave no room, it centres on the
// bounds and keeps the zoom.
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Rect;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(map -> {
            CameraPosition now = map.getCameraPosition();
            return new CameraPosition(latLng, clampZoom(zoom), now.tilt, now.bearing);
        });
    }

    public static CameraUpdate newLatLngBoundsRect(LatLngBounds bounds, int left, int right, int top, int bottom) {
        return new CameraUpdate(map -> {
            CameraPosition now = map.getCameraPosition();
            double size0 = Projection.worldSize(0, map.density());
            double west = bounds.southwest.longitude;
            double span = bounds.northeast.longitude - west;
            if (span < 0) span += 360.0;
            double north = Projection.worldY(bounds.northeast.latitude, size0);
            double south = Projection.worldY(bounds.southwest.latitude, size0);
            int width = map.viewWidth();
            int height = map.viewHeight();
            int roomX = width - left - right;
            int roomY = height - top - bottom;
            if (width <= 0 || height <= 0 || roomX <= 0 || roomY <= 0) {
                LatLng center = new LatLng(Projection.latitudeAt((north + south) / 2.0, size0),
                        Projection.longitudeAt(Projection.worldX(west + span / 2.0, size0), size0));
                return new CameraPosition(center, now.zoom, now.tilt, now.bearing);
            }
            double zoom = Projection.MAX_ZOOM;
            double spanX = span / 360.0 * size0;
            double spanY = south - north;
            if (spanX > 0) zoom = Math.min(zoom, Math.log(roomX / spanX) / Math.log(2.0));
            if (spanY > 0) zoom = Math.min(zoom, Math.log(roomY / spanY) / Math.log(2.0));
            float fitted = clampZoom((float) zoom);
            // The bounds sit in the middle of the margins' rectangle; the camera target is the middle of
            // the map's padded view, so it is shifted by the difference between the two middles.
            double size = Projection.worldSize(fitted, map.density());
            Rect padding = map.getMapPadding();
            double shiftX = (padding.left + (width - padding.left - padding.right) / 2.0) - (left + roomX / 2.0);
            double shiftY = (padding.top + (height - padding.top - padding.bottom) / 2.0) - (top + roomY / 2.0);
            double x = Projection.worldX(west + span / 2.0, size) + shiftX;
            double y = (north + south) / 2.0 / size0 * size + shiftY;
            LatLng target = new LatLng(Projection.latitudeAt(Math.max(0.0, Math.min(size, y)), size),
                    Projection.longitudeAt(x, size));
            return new CameraPosition(target, fitted, now.tilt, now.bearing);
        });
    }

    private static float clampZoom(float zoom) {
        return Math.max(Projection.MIN_ZOOM, Math.min(Projection.MAX_ZOOM, zoom));
    }
}
