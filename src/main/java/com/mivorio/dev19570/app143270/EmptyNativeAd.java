/*
 * A BannerController that never displays anything: every override returns false, null or zero.
 * Callers get a "not shown" result and no view, so code using createView must handle a null view.
 */
package com.mivorio.dev19570.app143270;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class EmptyNativeAd extends BannerController {

  @Override
  protected boolean canShow() {
    return false;
  }

  @Override
  public View createView(LayoutInflater li) {
    return null;
  }

  @Override
  protected boolean onViewInflated(View view) {
    return false;
  }

  @Override
  protected int getLayoutId() {
    // Layout and stub ids are both zero, so no layout is ever inflated for this native ad.
    return 0;
  }

  @Override
  protected int getStubId() {
    return 0;
  }

  @Override
  public boolean showInStub(Activity activity) {
    return false;
  }

  @Override
  public boolean showAnimated(Activity activity, ViewGroup parent, AdContainer adContainer) {
    return false;
  }
}
