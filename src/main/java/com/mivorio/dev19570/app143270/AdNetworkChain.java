/*
 * Chooses which banner ad provider to show and supplies a replacement when one fails. nextBanner
 * draws a number from 0 to 99 and spreads 100 percent over the counted networks. It turns those
 * shares into cumulative cutoffs and returns the lazily created provider whose range holds the
 * draw. showFallbackAd walks fixed network indices past the one recorded in the static
 * fallbackIndex, inflates the next provider's layout in place of the given view and hands the
 * provider the result. All state is static, so every instance shares the cached providers, shares
 * and cutoffs, and setConfigured clears the cutoffs when its flag changes.
 */
package com.mivorio.dev19570.app143270;

import android.view.View;

import java.util.Random;

public final class AdNetworkChain
        implements FallbackAdHandler {
    /**
     * Build switches: devMode adds the no-op provider as a second network in both the draw and the
     * fallback scan, and enabled set to false makes nextBanner return null.
     */
    private static final boolean devMode = false;
    private static final boolean enabled = true;
    private static BannerNetwork bannerNetwork;
    private static EmptyBannerAd emptyBannerAd;
    private static EmptyNativeAd emptyNativeAd;
    private static NativeNetwork nativeNetwork;
    /**
     * noOpProvider and bannerAd are created on first use by their getters and then reused by both
     * nextBanner and showFallbackAd.
     */
    private static NoOpAdProvider noOpProvider;
    private static AdNetwork adNetwork;
    private static BannerAd bannerAd;
    private static InterstitialNetwork interstitialNetwork;
    private static PopupNetwork popupNetwork;
    private static PromoNetwork promoNetwork;
    private static OfferNetwork offerNetwork;
    /**
     * Percentage shares of the draw, with -1 meaning not yet computed; nextBanner recomputes them
     * whenever the counted shares do not add up to 100.
     */
    private static int leadBoltPercentage = -1;
    private static int amazonPercentage = -1;

    /**
     * Exclusive upper bounds on the 0 to 99 draw for each network, -1 until computed;
     * setConfigured puts all of them back to -1 when its flag changes.
     */
    private static int adMobCutOff = -1;
    private static int millennialCutOff = -1;
    private static int mobPartnerCutOff = -1;
    private static int adZerkCutOff = -1;
    private static int leadBoltCutOff = -1;
    private static int adIQuityCutOff = -1;
    private static int amazonCutOff = -1;
    private static int samsungCutOff = -1;
    private static int appLovinCutOff = -1;
    private static int startAppCutOff = -1;
    private static int staticCutOff = -1;

    /**
     * Last value given to setConfigured, kept so that a call can tell whether the flag changed.
     */
    private static boolean configured;
    /**
     * While this is false, nextBanner rebuilds the cutoffs from the percentages on each call.
     */
    private static boolean initialized = false;
    /**
     * Highest index that the showFallbackAd scan visits.
     */
    private static final int maxIndex;
    /**
     * The start index of the last fallback scan in showFallbackAd. nextBanner resets it to 0
     * whenever it picks a provider.
     */
    private static int fallbackIndex;

    static {
        // countNetworks returns 1 or 2, so maxIndex is always 7.
        maxIndex = Math.max(countNetworks(), 7);
    }

    /**
     * Only a change of flag clears initialized and the cutoffs, so the next nextBanner rebuilds
     * them; passing the same value again keeps them.
     */
    static void setConfigured(boolean flag) {
        if (flag != configured) {
            initialized = false;
            adMobCutOff = -1;
            millennialCutOff = -1;
            mobPartnerCutOff = -1;
            adZerkCutOff = -1;
            leadBoltCutOff = -1;
            adIQuityCutOff = -1;
            amazonCutOff = -1;
            samsungCutOff = -1;
            appLovinCutOff = -1;
            startAppCutOff = -1;
            staticCutOff = -1;
        }
        configured = flag;
    }

    static void resetBanners() {
        if (bannerNetwork != null) {
            BannerNetwork current = bannerNetwork;
        }
        if (emptyBannerAd != null) {
            EmptyBannerAd current = emptyBannerAd;
        }
        if (emptyNativeAd != null) {
            EmptyNativeAd current = emptyNativeAd;
        }
        if (nativeNetwork != null) {
            NativeNetwork current = nativeNetwork;
        }
        if (noOpProvider != null) {
            NoOpAdProvider current = noOpProvider;
        }
        if (adNetwork != null) {
            AdNetwork current = adNetwork;
        }
        if (bannerAd != null) {
            BannerAd current = bannerAd;
        }
        if (interstitialNetwork != null) {
            InterstitialNetwork current = interstitialNetwork;
        }
        if (popupNetwork != null) {
            PopupNetwork current = popupNetwork;
        }
        if (promoNetwork != null) {
            PromoNetwork current = promoNetwork;
        }
        if (offerNetwork != null) {
            OfferNetwork current = offerNetwork;
        }
    }

    static void resetNatives() {
        if (bannerNetwork != null) {
            BannerNetwork current = bannerNetwork;
        }
        if (emptyBannerAd != null) {
            EmptyBannerAd current = emptyBannerAd;
        }
        if (emptyNativeAd != null) {
            EmptyNativeAd current = emptyNativeAd;
        }
        if (nativeNetwork != null) {
            NativeNetwork current = nativeNetwork;
        }
        if (noOpProvider != null) {
            NoOpAdProvider current = noOpProvider;
        }
        if (adNetwork != null) {
            AdNetwork current = adNetwork;
        }
        if (bannerAd != null) {
            BannerAd current = bannerAd;
        }
        if (interstitialNetwork != null) {
            InterstitialNetwork current = interstitialNetwork;
        }
        if (popupNetwork != null) {
            PopupNetwork current = popupNetwork;
        }
        if (promoNetwork != null) {
            PromoNetwork current = promoNetwork;
        }
        if (offerNetwork != null) {
            OfferNetwork current = offerNetwork;
        }
    }

    static void resetPopups() {
        if (bannerNetwork != null) {
            BannerNetwork current = bannerNetwork;
        }
        if (emptyBannerAd != null) {
            EmptyBannerAd current = emptyBannerAd;
        }
        if (emptyNativeAd != null) {
            EmptyNativeAd current = emptyNativeAd;
        }
        if (nativeNetwork != null) {
            NativeNetwork current = nativeNetwork;
        }
        if (noOpProvider != null) {
            NoOpAdProvider current = noOpProvider;
        }
        if (adNetwork != null) {
            AdNetwork current = adNetwork;
        }
        if (bannerAd != null) {
            BannerAd current = bannerAd;
        }
        if (interstitialNetwork != null) {
            InterstitialNetwork current = interstitialNetwork;
        }
        if (popupNetwork != null) {
            PopupNetwork current = popupNetwork;
        }
        if (promoNetwork != null) {
            PromoNetwork current = promoNetwork;
        }
        if (offerNetwork != null) {
            OfferNetwork current = offerNetwork;
        }
    }

    static void resetInterstitials() {
        if (bannerNetwork != null) {
            BannerNetwork current = bannerNetwork;
        }
        if (emptyBannerAd != null) {
            EmptyBannerAd current = emptyBannerAd;
        }
        if (emptyNativeAd != null) {
            EmptyNativeAd current = emptyNativeAd;
        }
        if (nativeNetwork != null) {
            NativeNetwork current = nativeNetwork;
        }
        if (noOpProvider != null) {
            NoOpAdProvider current = noOpProvider;
        }
        if (adNetwork != null) {
            AdNetwork current = adNetwork;
        }
        if (bannerAd != null) {
            BannerAd current = bannerAd;
        }
        if (interstitialNetwork != null) {
            InterstitialNetwork current = interstitialNetwork;
        }
        if (popupNetwork != null) {
            PopupNetwork current = popupNetwork;
        }
        if (promoNetwork != null) {
            PromoNetwork current = promoNetwork;
        }
        if (offerNetwork != null) {
            OfferNetwork current = offerNetwork;
        }
    }

    static void resetAll() {
    }

    /**
     * Counts the networks in the draw, 1 or 2 when devMode is set; nextBanner divides 100 by this
     * number.
     */
    private static int countNetworks() {
        int i = 0;
        if (devMode) {
            i = 1;
        }
        return i + 1;
    }

    /**
     * Creates the provider once and caches it in a static field, so every caller and instance gets
     * the same object.
     */
    private static BannerController getNoOpProvider() {
        if (noOpProvider == null) {
            noOpProvider = new NoOpAdProvider();
        }
        return noOpProvider;
    }

    private static BannerController getBannerAd() {
        if (bannerAd == null) {
            bannerAd = new BannerAd("YOUR_APP_KEY");
        }
        return bannerAd;
    }

    /**
     * Picks a banner provider by a weighted random draw; it returns null only when enabled is
     * false or the draw falls past every cutoff.
     */
    public final BannerController nextBanner() {
        // if disabled in this build, no banner is shown.
        if (!enabled) {
            return null;
        }

        // get random number from zero and 99
        int nRandomValue = new Random().nextInt(100);
        // get the number of networks, used in percentage divisions.
        int nNetworks = countNetworks();

    	/*
		 *  If all the percentages from one to 100 are not 100 percent, we must calculate them.
		 */
        if ((devMode ? leadBoltPercentage : 0) + amazonPercentage != 100 && nNetworks > 0) {
            // This means the percentages are not all set. We will calculate the percentages
            // based on the remainder distributed among the networks...

            int base = 100 / nNetworks;
            // With one network (devMode false) remain is 0 and the share is 100; with devMode
            // true, 100 / 2 gives 50 each with remain 0.
            int remain = 100 % nNetworks;
            if (nNetworks == 1) {
                base = 100;
            }

            // The first network takes any remainder so the shares add up to exactly 100, and
            // remain is zeroed so the next network gets only base.
            if (devMode) {
                leadBoltPercentage = base + remain;
                remain = 0;
            }
            amazonPercentage = base + remain;
        }
        /*
                At this point, we have set the percentage for each network, if that was needed.
                The code has put each network at the first percentage to make the math simpler...
                values from 1 to the percentage defined is the minimum value that equals that network.
            */
        if (!initialized) {
            // Each cutoff is the running sum of the shares up to and including its network, so a
            // draw below the first cutoff picks the first network and a draw below the next cutoff
            // picks the second.
            int prevCutOff = 0;
            if (devMode) {
                leadBoltCutOff = leadBoltPercentage + prevCutOff;
                prevCutOff = leadBoltCutOff;
            }
            amazonCutOff = amazonPercentage + prevCutOff;
            prevCutOff = amazonPercentage;
        }
        BannerController provider = null;
        // Example: devMode true gives cutoffs 50 and 100, so draws 0 to 49 pick the no-op provider
        // and 50 to 99 the banner ad; with devMode false the single cutoff is 100, so every draw
        // picks the banner ad.
        if (devMode && nRandomValue < leadBoltCutOff) {
            provider = getNoOpProvider();
        } else if (nRandomValue < amazonCutOff) {
            provider = getBannerAd();
        }

        // The provider's banner field is set to this chain and it is marked not shown;
        // fallbackIndex goes back to 0 so the next showFallbackAd scan starts at index 1.
        if (provider != null) {
            provider.banner = this;
            provider.shown = false;
            fallbackIndex = 0;
        }
        return provider;
    }

    /**
     * Scans the indices above fallbackIndex up to maxIndex, where index 2 is the banner ad and,
     * with devMode, index 4 is the no-op provider. Example: after nextBanner the scan stops at 2;
     * the next call finds nothing when devMode is false and leaves fallbackIndex at 8, so later
     * calls find nothing until nextBanner resets it.
     */
    @Override
    public final void showFallbackAd(View view) {
        // A null view returns before fallbackIndex changes.
        if (view == null) {
            return;
        }
        BannerController provider = null;
        int i = fallbackIndex + 1;
        while (i <= maxIndex) {
            if (devMode && i == 4) {
                provider = getNoOpProvider();
                break;
            }
            if (i == 2) {
                provider = getBannerAd();
                break;
            }
            i += 1;
        }
        // The chosen index is stored, so the next scan moves past this network.
        fallbackIndex = i;
        if (provider != null) {
            provider.banner = this;
            provider.shown = false;
        }
        if (provider != null) {
            // The provider's layout takes the failed view's place. If nothing is inflated nothing
            // is forwarded, but fallbackIndex stays advanced.
            View adView = AdViewInflater.inflate(view, provider.getLayoutId());
            if (adView != null) {
                provider.onViewInflated(adView);
                return;
            }
        }
    }
}
