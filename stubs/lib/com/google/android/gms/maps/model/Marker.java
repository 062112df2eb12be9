// Stand-in for the Google Maps Android API: Marker, a marker on a GoogleMap (made by GoogleMap.addMarker).
// It keeps the options it was added with and what the app changes later (position, rotation, icon, info
// window); remove() takes it off its map. setPosition/getPosition and setRotation/getRotation are the
// properties that MarkerAnimator animates by reflection.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final String id;
    private final List<Marker> layer;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private final float alpha;
    private final float anchorU;
    private final float anchorV;
    private final float zIndex;
    private float rotation;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker; {@code layer} is the map's list of markers, which it joins. */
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

    public void setPosition(LatLng latLng) {
        if (latLng == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.position = latLng;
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

    public void setTitle(String title) {
        this.title = title;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public float getAlpha() {
        return alpha;
    }

    public float getZIndex() {
        return zIndex;
    }

    /** Stand-in read-back: the horizontal anchor the marker was added with. */
    public float getAnchorU() {
        return anchorU;
    }

    /** Stand-in read-back: the vertical anchor the marker was added with. */
    public float getAnchorV() {
        return anchorV;
    }

    @Override
    public String toString() {
        return "Marker{" + id + " at " + position + "}";
    }
}
