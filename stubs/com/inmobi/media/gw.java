// Stand-in for InMobi's logger (no InMobi artifact that holds it is served).
package com.inmobi.media;

import android.util.Log;

public final class gw {
    /** Level 2 is an error; anything else is logged as information. */
    public static void a(byte level, String tag, String message) {
        Log.println(level == 2 ? Log.ERROR : Log.INFO, tag, message);
    }
}
