// Stand-in for AdMob's InterstitialAd: a load fails, posted to the main looper, unless a test
// asked for fill (see MobileAds); show only logs, as there is no ad to display.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd {
    final String adUnitId;

    InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, final String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        // Nothing is fetched: the fill switch alone decides the outcome.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (MobileAds.isFillForTests()) {
                callback.onAdLoaded(new InterstitialAd(adUnitId));
            } else {
                callback.onAdFailedToLoad(new LoadAdError(3, "No ad server is reachable"));
            }
        });
    }

    /**
     * Only logs; AdMob's shows the ad full screen.
     */
    public void show(Activity activity) {
        Log.i("MobileAds", "interstitial " + adUnitId + " shown over " + activity.getLocalClassName());
    }
}
