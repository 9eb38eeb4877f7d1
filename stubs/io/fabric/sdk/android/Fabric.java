// Stand-in for Fabric (crash reporting service, not served here): starting it only logs the kits.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) Log.d("Fabric", "started " + kit.getClass().getSimpleName());
    }
}
