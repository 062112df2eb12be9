// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk): CameraUpdate, a camera move made by
// CameraUpdateFactory and applied by TencentMap.moveCamera/animateCamera.
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;

public final class CameraUpdate {
    /** Computes the camera after the move, from the map it is applied to. */
    interface Move {
        CameraPosition apply(TencentMap map);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
