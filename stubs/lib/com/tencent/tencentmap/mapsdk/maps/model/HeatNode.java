// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk): HeatNode, a heat point placed in a tile
// (pixel x, y and its value), as handed to HeatOverlayOptions.HeatTileGenerator.generateHeatTile.
package com.tencent.tencentmap.mapsdk.maps.model;

public class HeatNode {
    private final double x;
    private final double y;
    private final double value;

    public HeatNode(double x, double y, double value) {
        this.x = x;
        this.y = y;
        this.value = value;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getValue() {
        return value;
    }
}
