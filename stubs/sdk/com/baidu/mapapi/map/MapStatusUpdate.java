// Stand-in for the Baidu map SDK's MapStatusUpdate; a plain stand-in, not the vendor SDK.
// Each update turns the current status (and the view size) into the new one.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    interface Change {
        MapStatus apply(MapStatus current, int width, int height);
    }

    private final Change change;

    MapStatusUpdate(Change change) {
        this.change = change;
    }

    MapStatus apply(MapStatus current, int width, int height) {
        return change.apply(current, width, height);
    }
}
