// Stand-in for the Baidu Location SDK, which is not served: the options of a location request.
package com.baidu.location;

/**
 * Keeps the request options. The stand-in has no location device, so they change nothing.
 */
public class LocationClientOption {
    private boolean openGps;
    private String coorType;
    private int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
