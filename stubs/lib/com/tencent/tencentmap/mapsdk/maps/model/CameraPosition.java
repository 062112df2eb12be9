// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk): CameraPosition, the camera of a map
// (target, zoom, tilt, bearing); equal when all four are.
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.Objects;

public final class CameraPosition {
    public LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom, 0.0f, 0.0f);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CameraPosition)) return false;
        CameraPosition that = (CameraPosition) other;
        return Objects.equals(target, that.target) && Float.compare(zoom, that.zoom) == 0
                && Float.compare(tilt, that.tilt) == 0 && Float.compare(bearing, that.bearing) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(target, zoom, tilt, bearing);
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + ", tilt=" + tilt + ", bearing=" + bearing + "}";
    }
}
