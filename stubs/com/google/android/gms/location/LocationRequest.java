// Stand-in for Google Play services' location request: the interval, fastest interval and
// priority asked for. The device stand-in only hands on the last known fix, so they do not change
// what is delivered.
package com.google.android.gms.location;

public final class LocationRequest {
    /** Interval in milliseconds. */
    public LocationRequest a(long millis) {
        return this;
    }

    /** Fastest interval in milliseconds. */
    public LocationRequest b(long millis) {
        return this;
    }

    /** Priority. */
    public LocationRequest a(int priority) {
        return this;
    }
}
