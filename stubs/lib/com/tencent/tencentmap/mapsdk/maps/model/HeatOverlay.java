// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk): HeatOverlay, a heat layer on a TencentMap
// (made by TencentMap.addHeatOverlay); remove() takes it off its map.
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HeatOverlay {
    private final String id;
    private final List<HeatOverlay> layer;
    private final List<HeatDataNode> nodes;
    private final int radius;

    /** Made by TencentMap.addHeatOverlay; {@code layer} is the map's list of heat overlays, which it joins. */
    public HeatOverlay(String id, HeatOverlayOptions options, List<HeatOverlay> layer) {
        this.id = id;
        this.layer = layer;
        this.nodes = Collections.unmodifiableList(new ArrayList<>(options.getNodes()));
        this.radius = options.getRadius();
        layer.add(this);
    }

    public String getId() {
        return id;
    }

    public void remove() {
        layer.remove(this);
    }

    /** Stand-in read-back: the points of the layer. */
    public List<HeatDataNode> getNodes() {
        return nodes;
    }

    /** Stand-in read-back: the radius in pixels. */
    public int getRadius() {
        return radius;
    }
}
