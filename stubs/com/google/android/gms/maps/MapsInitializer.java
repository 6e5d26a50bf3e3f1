// Stand-in for Google Play services' com.google.android.gms.maps.MapsInitializer (not served): the plain map needs no set-up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static void initialize(Context context) {
        // The plain map loads no tiles and no library, so there is nothing to prepare.
    }
}
