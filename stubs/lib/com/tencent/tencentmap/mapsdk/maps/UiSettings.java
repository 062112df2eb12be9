// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk): UiSettings, the gesture and widget
// switches of a TencentMap, kept so that the app and tests read them back (gestures on, widgets shown, until set).
package com.tencent.tencentmap.mapsdk.maps;

public class UiSettings {
    private boolean zoomGestures = true;
    private boolean scrollGestures = true;
    private boolean tiltGestures = true;
    private boolean zoomControls = true;
    private boolean scaleView = true;

    UiSettings() {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGestures;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGestures;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public boolean isTiltGesturesEnabled() {
        return tiltGestures;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }

    public void setScaleViewEnabled(boolean enabled) {
        scaleView = enabled;
    }

    public boolean isScaleViewEnabled() {
        return scaleView;
    }
}
