// Stand-in for Google Maps' marker options: the title, snippet, position and rotation a new
// marker starts with.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    String title;
    String snippet;
    LatLng position;
    float rotation;

    /** Title. */
    public MarkerOptions a(String title) {
        this.title = title;
        return this;
    }

    /** Snippet. */
    public MarkerOptions b(String snippet) {
        this.snippet = snippet;
        return this;
    }

    /** Icon: nothing is drawn, so it is not kept. */
    public MarkerOptions a(a_2 icon) {
        return this;
    }

    /** Position. */
    public MarkerOptions a(LatLng position) {
        this.position = position;
        return this;
    }

    /** Rotation in degrees. */
    public MarkerOptions a(float rotation) {
        this.rotation = rotation;
        return this;
    }
}
