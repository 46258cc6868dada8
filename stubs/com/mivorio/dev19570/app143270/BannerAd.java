// Stand-in for the Amazon Mobile Ads banner wrapper: shows a plain placeholder banner, no network.
package com.mivorio.dev19570.app143270;

import android.view.View;

public final class BannerAd extends BannerController {
    private final String appKey;

    public BannerAd(String appKey) {
        this.appKey = appKey;
    }

    @Override
    protected boolean canShow() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.banner_placeholder;
    }

    @Override
    protected int getStubId() {
        return R.id.bannerStub;
    }

    /**
     * Loads without an app key fail and hand the view to the fallback callback.
     */
    @Override
    protected boolean onViewInflated(View view) {
        if (appKey != null && appKey.length() > 0) {
            return true;
        }
        if (banner != null) {
            banner.showFallbackAd(view);
        }
        return false;
    }
}
