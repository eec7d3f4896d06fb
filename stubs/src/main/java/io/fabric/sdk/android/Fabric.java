// A plain stand-in for the crash-reporting SDK, which is not served; it does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    /**
     * Ignores context and kits, unlike Fabric, which starts the kits.
     */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
