// Stand-in for the Google Maps Android API: TileProvider, the source of a tile overlay's images. The
// stand-in map draws no tiles, so nothing asks a provider for one; it is only handed on and kept.
package com.google.android.gms.maps.model;

public interface TileProvider {
}
