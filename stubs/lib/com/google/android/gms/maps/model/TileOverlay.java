// Stand-in for the Google Maps Android API: TileOverlay, a tile layer on a GoogleMap (made by
// GoogleMap.addTileOverlay, e.g. a heat map); remove() takes it off its map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final String id;
    private final List<TileOverlay> layer;
    private final TileProvider tileProvider;

    /** Made by GoogleMap.addTileOverlay; {@code layer} is the map's list of tile overlays, which it joins. */
    public TileOverlay(String id, TileOverlayOptions options, List<TileOverlay> layer) {
        this.id = id;
        this.layer = layer;
        this.tileProvider = options.getTileProvider();
        layer.add(this);
    }

    public String getId() {
        return id;
    }

    public void remove() {
        layer.remove(this);
    }

    /** Stand-in read-back: the provider the overlay was added with. */
    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
