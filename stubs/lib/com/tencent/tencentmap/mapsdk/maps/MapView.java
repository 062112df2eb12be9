// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk): MapView, a plain FrameLayout (the native
// engine of the real SDK does not exist here) that holds one stand-in TencentMap. onDestroy ends the map:
// reports still queued for it are dropped.
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;

public class MapView extends BaseMapView {
    private final TencentMap map;
    private boolean paused;

    public MapView(Context context) {
        super(context);
        map = new TencentMap(this);
    }

    @Override
    public TencentMap getMap() {
        return map;
    }

    @Override
    public void onResume() {
        paused = false;
    }

    @Override
    public void onPause() {
        paused = true;
    }

    /** Stand-in read-back: whether the host paused the view (onPause without a later onResume). */
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void onDestroy() {
        map.destroy();
    }
}
