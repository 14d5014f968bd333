// Stand-in for the Baidu Map SDK, which is not served: the user's location as the map draws it. The
// stand-in draws no location layer, so the values are not kept.
package com.baidu.mapapi.map;

public class MyLocationData {
    public static class Builder {
        public Builder accuracy(float accuracy) {
            return this;
        }

        public Builder direction(float direction) {
            return this;
        }

        public Builder latitude(double latitude) {
            return this;
        }

        public Builder longitude(double longitude) {
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData();
        }
    }
}
