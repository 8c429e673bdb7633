// Stand-in for Google Maps' map-ready callback.
package com.google.android.gms.maps;

public interface e {

    /** Called with the map once it is ready. */
    void a(c googleMap);
}
