/*
 * Tests the close control of the InMobi ad activity. A click is expected to mark the activity as
 * close-clicked and finish it through its close handler's b(). When b() throws, the click must not
 * propagate the error: the activity stays open and one error is logged under the "InMobi" tag with
 * a fixed message.
 */
package com.inmobi.ads.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CloseClickListenerTest {
    static void clickClose(InMobiAdActivity ad) {
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
    }

    @Test
    public void closeClickFinishesAndLogsAFailedClose() {
        InMobiAdActivity ad = Robolectric.setupActivity(InMobiAdActivity.class);
        clickClose(ad);
        assertTrue(ad.closeClicked);
        assertTrue(ad.isFinishing());

        InMobiAdActivity failing = Robolectric.setupActivity(InMobiAdActivity.class);
        // Replaced after setup, so the listener made in onCreate passes only if it reads
        // closeHandler at click time.
        failing.closeHandler = new InMobiAdActivity.CloseHandler(failing) {
            @Override
            void b() {
                throw new IllegalStateException("close failed");
            }
        };
        clickClose(failing);
        assertFalse(failing.isFinishing());
        // Expects the failure to be the first log under that tag in this test.
        ShadowLog.LogItem logged = ShadowLog.getLogsForTag("InMobi").get(0);
        assertEquals(Log.ERROR, logged.type);
        assertEquals("SDK encountered unexpected error in processing close request", logged.msg);
    }
}
