/*
 * A BannerController that shows nothing: both ids are 0, createView returns null, and every
 * boolean method, including showInStub, showAnimated, onViewInflated and canShow, returns false.
 */
package com.mivorio.dev19570.app143270;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpAdProvider extends BannerController {
    public NoOpAdProvider() {
    }

    @Override
    protected final int getStubId() {
        // 0 is Android's null resource id.
        return 0;
    }

    @Override
    protected final int getLayoutId() {
        return 0;
    }

    @Override
    protected final boolean onViewInflated(View view) {
        return false;
    }

    @Override
    public final View createView(LayoutInflater inflater) {
        return null;
    }

    @Override
    public final boolean showInStub(Activity activity) {
        return false;
    }

    @Override
    public final boolean showAnimated(Activity activity, ViewGroup group, AdContainer container) {
        return false;
    }

    @Override
    protected final boolean canShow() {
        return false;
    }
}
