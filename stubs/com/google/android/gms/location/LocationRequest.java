// Stand-in for Google Play services' location request: the interval, fastest interval and
// priority asked for. The device stand-in only hands on the last known fix, so they do not change
// what is delivered.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /** In milliseconds. */
    public LocationRequest setInterval(long millis) {
        // Nothing is kept, while Play services stores these values and has getters for them.
        return this;
    }

    /** In milliseconds. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
