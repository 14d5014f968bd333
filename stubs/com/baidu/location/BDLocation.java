// Stand-in for the Baidu Location SDK, which is not served: one location fix.
package com.baidu.location;

/**
 * A location fix: latitude, longitude and accuracy radius in metres. The setters let a run or a
 * test build the fix that it hands to {@link LocationClient#deliver(BDLocation)}.
 */
public class BDLocation {
    private double latitude;
    private double longitude;
    private float radius;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
