// Stand-in for Google Maps' UI settings: the two switches the app sets are kept in fields; there
// are no on-screen controls to change.
package com.google.android.gms.maps;

public final class UiSettings {
    public boolean flagA;
    public boolean flagB;

    public void a(boolean enabled) {
        flagA = enabled;
    }

    public void b(boolean enabled) {
        flagB = enabled;
    }
}
