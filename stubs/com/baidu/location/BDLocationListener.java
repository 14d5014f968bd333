// Stand-in for the Baidu Location SDK, which is not served: receiver of location fixes.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
