/*
 * Robolectric tests of the ad code. They cover the placeholder banner added on create and the
 * bottom banner's timed slide-out. They also cover the interstitial schedule, which shows after a
 * few back presses and then keeps a ten-minute cooldown in shared preferences, and fallback
 * selection in AdNetworkChain. Each test builds its own layout inside a fully set-up activity and
 * moves time forward by idling the main looper.
 */
package com.mivorio.dev19570.app143270;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own activity and views.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void createSlotPutsPlaceholderBannerIntoContentLayout() {
        LinearLayout content = new LinearLayout(activity);
        activity.setContentView(content);
        // handleCreate must add exactly one child to the content layout, a TextView reading "Ad".
        ActivityLifecycleHelper.handleCreate(activity, content);
        assertEquals(1, content.getChildCount());
        TextView banner = (TextView) content.getChildAt(0);
        assertEquals("Ad", banner.getText().toString());
        // NONE: the banner stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Thirty seconds is well past the twenty-second slide-out of the bottom banner, so a still
        // visible banner with no animation shows this slot never hides.
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNull(banner.getAnimation());
    }

    @Test
    public void bottomBannerSlidesOutAfterTwentySeconds() {
        LinearLayout content = new LinearLayout(activity);
        activity.setContentView(content);
        // showAnimated returns true once the banner has been placed into content with the DOWN
        // container.
        assertTrue(new AdNetworkChain().nextBanner().showAnimated(activity, content, AdContainer.DOWN));
        View banner = content.getChildAt(0);
        // Nineteen seconds and then two more straddle the twenty-second mark: the banner is
        // untouched before it and GONE after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertNull(banner.getAnimation());
        assertEquals(View.VISIBLE, banner.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void interstitialShowsOnThirdToFifthEventThenCoolsDownTenMinutes() {
        // The cast requires selectAd to return an InterstitialAd, whose showCount field counts the
        // shows.
        InterstitialAd ad = (InterstitialAd) InterstitialSelector.selectAd();
        SharedPreferences prefs = activity.getSharedPreferences("com.mivorio.dev19570.app143270.interstitial", 0);
        // Two rounds check that the schedule starts over once the cooldown has expired.
        for (int round = 0; round < 2; round++) {
            int shows = ad.showCount;
            int calls = 0;
            // Back presses are counted until showCount rises; the cap of ten makes a broken
            // schedule fail the assertion instead of looping forever.
            while (ad.showCount == shows && calls < 10) {
                ActivityLifecycleHelper.handleBackPressed(activity);
                calls++;
            }
            assertTrue("shown on call " + calls, calls >= 3 && calls <= 5);
            // The stored expiry minus now must fall in (590000, 600000] ms, that is ten minutes
            // with up to ten seconds of slack for test time.
            long cooldown = prefs.getLong("interstitialAdExpiration", -1) - System.currentTimeMillis();
            assertTrue(cooldown > 590000 && cooldown <= 600000);
            // While the cooldown runs, shouldShow stays false however often it is asked.
            for (int i = 0; i < 10; i++) {
                assertFalse(ad.shouldShow(activity));
            }
            // Exactly one show per round proves that the ten shouldShow calls showed nothing.
            assertEquals(shows + 1, ad.showCount);
            // Ten minutes later.
            prefs.edit().putLong("interstitialAdExpiration", System.currentTimeMillis() - 1).commit();
        }
    }

    @Test
    public void failedBannerFallsBackToAmazonOnceThenNothing() {
        // A filler view sits at index 0, so the failed view is at index 1, and the child count
        // tells a replacement apart from an insertion.
        LinearLayout parent = new LinearLayout(activity);
        parent.addView(new View(activity));
        View failed = new View(activity);
        parent.addView(failed);
        AdNetworkChain chain = new AdNetworkChain();
        assertNotNull(chain.nextBanner());

        // showFallbackAd puts the next network's banner in place of the failed view, at the same
        // index.
        chain.showFallbackAd(failed);
        View first = parent.getChildAt(1);
        assertEquals("Ad", ((TextView) first).getText().toString());
        assertEquals(2, parent.getChildCount());
        // The fallback that failed is not chosen again.
        chain.showFallbackAd(first);
        // The same view is still at index 1: once the fallbacks are used up, nothing replaces it.
        assertSame(first, parent.getChildAt(1));
        // A fresh pick restarts the scan.
        chain.nextBanner();
        // After nextBanner restarts the scan, the same failure gets a new view again.
        chain.showFallbackAd(first);
        assertNotSame(first, parent.getChildAt(1));
    }
}
