/*
 * Robolectric tests of the ad flow on the conjugation and information screens, driven by the
 * "adNet" and "inter" preferences and by the AdMob fill switch. Each test starts from a reset
 * database helper, and tearDown turns fill off again so no later test sees ads load. The banner
 * test checks that a failed banner from one network is followed by exactly one banner from the
 * other. The interstitial test follows the "inter" counter across visits.
 */
package app.dev.conjugaison_verbe_francaise;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Same file name as the package, which the list screen opens through getPackageName(), so
     * values written here are what the screens read.
     */
    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("app.dev.conjugaison_verbe_francaise", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        ConjugationDbHelperTest.resetHelper();
    }

    @After
    public void tearDown() {
        MobileAds.setFillForTests(false);
    }

    /**
     * The Facebook SDK reports its failure from a background thread, seen after idleFor: waits
     * for the fallback banner, then a while longer, so that a second fallback would show too.
     */
    static LinearLayout banners(Activity activity, int container) throws InterruptedException {
        LinearLayout ads = activity.findViewById(container);
        // Idles at least 10 rounds and at most 200, stopping once two banners exist: if both
        // appear in round 3, rounds still run to 10, so a third banner added late would break the
        // count; the 20 ms sleeps let the background failure arrive.
        for (int i = 0; i < 200 && (i < 10 || ads.getChildCount() < 2); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return ads;
    }

    @Test
    public void failedBannerFallsBackOnceToTheOtherNetwork() throws Exception {
        Intent intent = new Intent().putExtra("id", 2).putExtra("verb", "finir");
        // Network 1 expects the Facebook banner first and AdMob's as fallback; network 2 expects
        // the reverse.
        for (int network = 1; network <= 2; network++) {
            prefs.edit().putInt("adNet", network).commit();
            Class<?> first = network == 1 ? com.facebook.ads.AdView.class : AdView.class;
            Class<?> second = network == 1 ? AdView.class : com.facebook.ads.AdView.class;
            LinearLayout[] screens = {
                    banners(ScreensTest.open(ConjugaisonVerbeActivity.class, intent), R.id.adContainer1),
                    banners(ScreensTest.open(Information.class, intent), R.id.adContainer2)};
            for (LinearLayout ads : screens) {
                assertEquals(2, ads.getChildCount());
                assertTrue(first.isInstance(ads.getChildAt(0)));
                assertTrue(second.isInstance(ads.getChildAt(1)));
            }
        }
    }

    @Test
    public void fourthVisitLoadsInterstitialAndBackShowsIt() {
        // With "inter" at 2, one visit and back bring it to 3; the next, fourth, visit leaves it
        // at 3 and loads an interstitial since fill is on; back then shows it and resets the
        // counter to 0, and opening Information counts again to 1.
        prefs.edit().putInt("adNet", 2).putInt("inter", 2).commit();
        MobileAds.setFillForTests(true);
        ScreensTest.conjugation(1, "parler", false).onBackPressed();
        assertEquals(3, prefs.getInt("inter", 0));
        ConjugaisonVerbeActivity fourth = ScreensTest.conjugation(1, "parler", false);
        assertEquals(3, prefs.getInt("inter", 0));
        fourth.onBackPressed();
        assertEquals(0, prefs.getInt("inter", -1));
        ScreensTest.open(Information.class, new Intent().putExtra("id", 1));
        assertEquals(1, prefs.getInt("inter", 0));
    }

    @Test
    public void destroyDestroysFacebookBanner() {
        prefs.edit().putInt("adNet", 1).commit();
        ActivityController<ConjugaisonVerbeActivity> screen = Robolectric.buildActivity(ConjugaisonVerbeActivity.class,
                new Intent().putExtra("id", 1)).setup();
        final boolean[] destroyed = {false};
        // Swapped in after setup so the override records the call; the controller must run through
        // destroy for the activity to call it.
        screen.get().facebookBanner = new com.facebook.ads.AdView(screen.get(), "placement", com.facebook.ads.AdSize.BANNER_HEIGHT_50) {
            @Override
            public void destroy() {
                destroyed[0] = true;
                super.destroy();
            }
        };
        screen.pause().stop().destroy();
        assertTrue(destroyed[0]);
    }
}
