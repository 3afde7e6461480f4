// Stand-in for AdMob's MobileAds. No ad server is reachable here: every banner and interstitial
// load fails, reported on the main looper as the real SDK does, unless a test calls
// setFillForTests(true).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static boolean fill;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }

    /**
     * Test switch absent from AdMob: true makes interstitial loads succeed and stops banner
     * failures.
     */
    public static void setFillForTests(boolean fill) {
        MobileAds.fill = fill;
    }

    public static boolean isFillForTests() {
        return fill;
    }
}
