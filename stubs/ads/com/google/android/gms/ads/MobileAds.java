// Stand-in for the ads service's entry point (not served by any reachable registry): it only takes
// the application id.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing with either argument.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
