// Stand-in for AdMob's banner AdView: an empty view whose load fails, posted to the main looper
// (see MobileAds).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    AdSize adSize;
    String adUnitId;
    AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike AdMob, nothing loads: a failure is posted unless fill is set, and otherwise no
     * callback runs.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!MobileAds.isFillForTests() && listener != null) {
                listener.onAdFailedToLoad(new LoadAdError(3, "No ad server is reachable"));
            }
        });
    }
}
