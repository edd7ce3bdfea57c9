// Stand-in for the Baidu map SDK: the map controller; it keeps the map status and overlays it is given.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    private final UiSettings uiSettings = new UiSettings();
    private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
    private MapStatus mapStatus;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public float getMaxZoomLevel() {
        return 21f;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.mapStatus;
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }
}
