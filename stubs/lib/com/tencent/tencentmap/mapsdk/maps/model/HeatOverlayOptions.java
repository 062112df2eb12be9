// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk): HeatOverlayOptions, the points and look of
// a heat overlay to add with TencentMap.addHeatOverlay: nodes, radius (default 18 px), the value-to-colour
// mapper and the tile generator (the interfaces an app implements). The stand-in map draws no tiles, so the
// mapper and generator are kept, not called.
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.ArrayList;
import java.util.List;

public class HeatOverlayOptions {
    public static final int DEFAULT_RADIUS = 18;

    public interface IColorMapper {
        int colorForValue(double value);
    }

    public interface HeatTileGenerator {
        float[] generateFadeOutMatrix(int radius);

        int[] generateHeatTile(List<HeatNode> nodes, float[] fadeOutMatrix, int radius, int tileSize, IColorMapper mapper);
    }

    private final List<HeatDataNode> nodes = new ArrayList<>();
    private int radius = DEFAULT_RADIUS;
    private IColorMapper colorMapper;
    private HeatTileGenerator heatTileGenerator;

    public HeatOverlayOptions() {
    }

    public HeatOverlayOptions nodes(List<HeatDataNode> nodes) {
        this.nodes.clear();
        this.nodes.addAll(nodes);
        return this;
    }

    public HeatOverlayOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public HeatOverlayOptions colorMapper(IColorMapper colorMapper) {
        this.colorMapper = colorMapper;
        return this;
    }

    public HeatOverlayOptions heatTileGenerator(HeatTileGenerator heatTileGenerator) {
        this.heatTileGenerator = heatTileGenerator;
        return this;
    }

    public List<HeatDataNode> getNodes() {
        return nodes;
    }

    public int getRadius() {
        return radius;
    }

    public IColorMapper getColorMapper() {
        return colorMapper;
    }

    public HeatTileGenerator getHeatTileGenerator() {
        return heatTileGenerator;
    }
}
