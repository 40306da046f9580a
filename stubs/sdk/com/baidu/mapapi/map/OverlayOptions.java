// Stand-in for the Baidu map SDK's OverlayOptions; a plain stand-in, not the vendor SDK.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
