// Stand-in for the Baidu Map SDK, which is not served: the smallest box holding some points. It is
// only handed to a camera move, which the stand-in does not make (no map is drawn), so the points
// are not kept.
package com.baidu.mapapi.model;

public class LatLngBounds {
    public static final class Builder {
        public Builder include(LatLng point) {
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds();
        }
    }
}
