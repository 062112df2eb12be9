// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk): HeatDataNode, one weighted point of a heat
// overlay. (The one served SDK version, 4.3.9.9, lacks the heat overlay classes; these follow the later API.)
package com.tencent.tencentmap.mapsdk.maps.model;

public class HeatDataNode {
    private final LatLng point;
    private final double value;

    public HeatDataNode(LatLng point, double value) {
        this.point = point;
        this.value = value;
    }

    public LatLng getPoint() {
        return point;
    }

    public double getValue() {
        return value;
    }
}
