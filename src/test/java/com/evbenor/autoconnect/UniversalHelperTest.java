/*
 * Checks the helper's bitmap scaling, its connectivity check together with the toast it shows when
 * offline, and the empty default returned for an unsaved preference.
 */
package com.evbenor.autoconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.Gravity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UniversalHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void resizeKeepsRatioWithLongerSideAtMaxSize() {
        // 300 by 200 has a ratio of 1.5, so the longer side becomes 100 and the other becomes 100
        // / 1.5 = 66.67, truncated to 66; the tall case mirrors this.
        Bitmap wide = UniversalHelper.getResizedBitmap(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), 100);
        assertEquals(100, wide.getWidth());
        assertEquals(66, wide.getHeight());
        Bitmap tall = UniversalHelper.getResizedBitmap(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888), 100);
        assertEquals(66, tall.getWidth());
        assertEquals(100, tall.getHeight());
    }

    @Test
    public void connectivityCheckTrueOnlineElseCentredToast() {
        UniversalHelper helper = new UniversalHelper(context);
        // Robolectric's default active network counts as connected, and an online answer shows no
        // toast.
        assertTrue(helper.isConnectingToInternet());
        assertEquals(0, ShadowToast.shownToastCount());

        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(helper.isConnectingToInternet());
        assertEquals("Unable to process your request.Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        // The offline toast is expected to be centred on screen.
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
    }

    @Test
    public void neverSavedKeyReadsEmpty() {
        new UniversalHelper(context);
        // A key that was never written comes back as the empty string rather than null.
        assertEquals("", UniversalHelper.loadPreferences("name"));
    }
}
