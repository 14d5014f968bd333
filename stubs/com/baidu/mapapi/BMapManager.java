// Stand-in for the Baidu Map SDK, which is not served: the engine start-up, which has no engine to
// start here.
package com.baidu.mapapi;

public class BMapManager {
    public static void init() {
        // Nothing to start in the stand-in.
    }
}
