// Stand-in for CropIwa (com.steelkiwi:cropiwa, not served by the registry): the settings of the crop
// overlay of a CropIwaView. With dynamic crop the user can drag the corners of the crop area to resize
// it; without, the area is a fixed square. apply() hands changed settings to the view.
package com.steelkiwi.cropiwa.config;

import java.util.ArrayList;
import java.util.List;

public class CropIwaOverlayConfig {
    public interface ConfigChangeListener {
        void onConfigChanged();
    }

    private final List<ConfigChangeListener> listeners = new ArrayList<>();
    private boolean dynamicCrop;

    public boolean isDynamicCrop() {
        return dynamicCrop;
    }

    public CropIwaOverlayConfig setDynamicCrop(boolean enabled) {
        dynamicCrop = enabled;
        return this;
    }

    public void addConfigChangeListener(ConfigChangeListener listener) {
        if (listener != null) listeners.add(listener);
    }

    public void apply() {
        for (ConfigChangeListener l : new ArrayList<>(listeners)) l.onConfigChanged();
    }
}
