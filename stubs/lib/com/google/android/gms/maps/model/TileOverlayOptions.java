// Stand-in for the Google Maps Android API: TileOverlayOptions, the settings of a tile overlay to add with
// GoogleMap.addTileOverlay (here: its tile provider).
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    private TileProvider tileProvider;

    public TileOverlayOptions() {
    }

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
