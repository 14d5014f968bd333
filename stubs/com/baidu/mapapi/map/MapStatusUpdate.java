// Stand-in for the Baidu Map SDK, which is not served: a camera move, to a point or to a box. The
// stand-in draws no map, so a move carries nothing.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
}
