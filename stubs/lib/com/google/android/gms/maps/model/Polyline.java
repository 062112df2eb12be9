// Stand-in for the Google Maps Android API: Polyline, a line on a GoogleMap (made by GoogleMap.addPolyline).
// It keeps its points, colour and width; remove() takes it off its map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final String id;
    private final List<Polyline> layer;
    private final List<LatLng> points;
    private final int color;
    private final float width;

    /** Made by GoogleMap.addPolyline; {@code layer} is the map's list of polylines, which it joins. */
    public Polyline(String id, PolylineOptions options, List<Polyline> layer) {
        this.id = id;
        this.layer = layer;
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
        this.width = options.getWidth();
        layer.add(this);
    }

    public String getId() {
        return id;
    }

    public void remove() {
        layer.remove(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
