// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk): Marker, a marker on a TencentMap (made by
// TencentMap.addMarker). It keeps its options and what the app changes later (position, rotation, icon, info
// window); remove() takes it off its map. setPosition/getPosition and setRotation/getRotation are the
// properties that MarkerAnimator animates by reflection.
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.List;

public class Marker {
    private final String id;
    private final List<Marker> layer;
    private LatLng position;
    private final String title;
    private BitmapDescriptor icon;
    private final float alpha;
    private final float anchorU;
    private final float anchorV;
    private final float zIndex;
    private float rotation;
    private boolean infoWindowShown;

    /** Made by TencentMap.addMarker; {@code layer} is the map's list of markers, which it joins. */
    public Marker(String id, MarkerOptions options, List<Marker> layer) {
        this.id = id;
        this.layer = layer;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
        this.alpha = options.getAlpha();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.zIndex = options.getZIndex();
        layer.add(this);
    }

    public String getId() {
        return id;
    }

    public void remove() {
        infoWindowShown = false;
        layer.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Stand-in read-back: the icon last set (null = default marker). */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public float getAlpha() {
        return alpha;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public float getZIndex() {
        return zIndex;
    }

    @Override
    public String toString() {
        return "Marker{" + id + " at " + position + "}";
    }
}
