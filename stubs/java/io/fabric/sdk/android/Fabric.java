// Stand-in for Fabric (not served by any registry): logs the kits it is started with; nothing is reported
// anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d("Fabric", "kit " + kit.getClass().getName());
        }
        return new Fabric();
    }
}
