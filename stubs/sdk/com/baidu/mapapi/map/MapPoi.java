// Stand-in for the Baidu map SDK's MapPoi (a point of interest tapped on the map); a plain stand-in.
// The stand-in map has no points of interest, so none is made.
package com.baidu.mapapi.map;

/**
 * Lacks the SDK's name, position and uid getters.
 */
public final class MapPoi {
}
