// Stand-in for AdMob's LoadAdError.
package com.google.android.gms.ads;

public class LoadAdError {
    /**
     * No getCode or getMessage here, unlike AdMob.
     */
    final int code;
    final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
