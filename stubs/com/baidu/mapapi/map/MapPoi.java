// Stand-in for the Baidu Map SDK, which is not served: a point of interest of the base map. The
// stand-in draws no base map, so it never makes one.
package com.baidu.mapapi.map;

public class MapPoi {
}
