// Stand-in for Google Maps' marker: holds the state the map was given for it; nothing is drawn.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String title;
    private String snippet;
    private LatLng position;
    private float rotation;

    /** A visible marker starting from the given options. */
    public Marker(MarkerOptions options) {
        // Public constructor and fixed title here, while Maps' Marker comes only from addMarker
        // and also has setTitle.
        title = options.title;
        snippet = options.snippet;
        position = options.position;
        rotation = options.rotation;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** Shows or hides the marker: nothing is drawn, so nothing changes. */
    public void setVisible(boolean visible) {
    }

    public String getTitle() {
        return title;
    }

    /** In degrees. */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getSnippet() {
        return snippet;
    }

    public float getRotation() {
        return rotation;
    }
}
