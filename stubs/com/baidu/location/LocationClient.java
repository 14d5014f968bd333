// Stand-in for the Baidu Location SDK, which is not served. There is no location device here: the
// client gets no fix by itself and only passes on the fixes given to it through deliver(BDLocation).
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its listeners. Once started, each fix given to {@link #deliver(BDLocation)} goes to every
 * registered listener, on the calling thread.
 */
public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerNotifyLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * With no location device the options change nothing (see LocationClientOption).
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
    }

    /**
     * Fixes given after this reach no listener until the next {@link #start()}.
     */
    public void stop() {
        started = false;
    }

    /**
     * Hands a fix to the registered listeners, as the location device would. Does nothing before
     * {@link #start()}.
     */
    public void deliver(BDLocation location) {
        if (started) {
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    }
}
