// Stand-in for Google Maps' marker: holds the state the map was given for it; nothing is drawn.
package com.google.android.gms.maps.model;

public final class c {
    private final String title;
    private String snippet;
    private LatLng position;
    private float rotation;

    /** A visible marker starting from the given options. */
    public c(MarkerOptions options) {
        title = options.title;
        snippet = options.snippet;
        position = options.position;
        rotation = options.rotation;
    }

    /** Position. */
    public LatLng a() {
        return position;
    }

    /** Sets the position. */
    public void a(LatLng position) {
        this.position = position;
    }

    /** Shows or hides the marker: nothing is drawn, so nothing changes. */
    public void a(boolean visible) {
    }

    /** Title. */
    public String b() {
        return title;
    }

    /** Sets the rotation in degrees. */
    public void a(float rotation) {
        this.rotation = rotation;
    }

    /** Sets the snippet. */
    public void a(String snippet) {
        this.snippet = snippet;
    }

    public String getSnippet() {
        return snippet;
    }

    public float getRotation() {
        return rotation;
    }
}
