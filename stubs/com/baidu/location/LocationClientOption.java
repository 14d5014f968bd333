// Stand-in for the Baidu Location SDK, which is not served: the options of a location request.
package com.baidu.location;

/**
 * The stand-in has no location device, so the options change nothing and are not kept.
 */
public class LocationClientOption {
    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }
}
