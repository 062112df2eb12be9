// Stand-in for the Google Maps Android API: CameraUpdateFactory, makes camera moves. newLatLngBounds fits the
// bounds into the map view less the map padding and the given padding (Web Mercator, see Projection); as the
// real one it throws IllegalStateException when the padding leaves no room. Before the view has a size the
// stand-in centres on the bounds and keeps the zoom (the real map would throw).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(map -> {
            CameraPosition now = map.getCameraPosition();
            return new CameraPosition(latLng, clampZoom(zoom), now.tilt, now.bearing);
        });
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> {
            CameraPosition now = map.getCameraPosition();
            int[] mapPadding = map.padding();
            int width = map.viewWidth();
            int height = map.viewHeight();
            double size0 = Projection.worldSize(0, map.density());
            double west = bounds.southwest.longitude;
            double span = bounds.northeast.longitude - west;
            if (span < 0) span += 360.0;
            double top = Projection.worldY(bounds.northeast.latitude, size0);
            double bottom = Projection.worldY(bounds.southwest.latitude, size0);
            LatLng center = new LatLng(Projection.latitudeAt((top + bottom) / 2.0, size0), west + span / 2.0);
            if (width <= 0 || height <= 0) {
                return new CameraPosition(center, now.zoom, now.tilt, now.bearing);
            }
            int roomX = width - mapPadding[0] - mapPadding[2] - 2 * padding;
            int roomY = height - mapPadding[1] - mapPadding[3] - 2 * padding;
            if (roomX <= 0 || roomY <= 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): View size is too small after padding is applied.");
            }
            double zoom = Projection.MAX_ZOOM;
            double spanX = span / 360.0 * size0;
            double spanY = bottom - top;
            if (spanX > 0) zoom = Math.min(zoom, Math.log(roomX / spanX) / Math.log(2.0));
            if (spanY > 0) zoom = Math.min(zoom, Math.log(roomY / spanY) / Math.log(2.0));
            return new CameraPosition(center, clampZoom((float) zoom), now.tilt, now.bearing);
        });
    }

    private static float clampZoom(float zoom) {
        return Math.max(Projection.MIN_ZOOM, Math.min(Projection.MAX_ZOOM, zoom));
    }
}
