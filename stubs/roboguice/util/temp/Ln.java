// Stand-in for RoboGuice's Ln logger (not served): writes a debug line to android.util.Log.
package roboguice.util.temp;

import android.util.Log;

public final class Ln {

    private Ln() {
    }

    public static void d(String message) {
        Log.d("Ln", message);
    }
}
