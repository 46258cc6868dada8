/*
 * An InterstitialAdGate that reports itself as never available and never showable in any activity.
 */
package com.mivorio.dev19570.app143270;

import android.app.Activity;

public final class EmptyInterstitialAd extends InterstitialAdGate {
  @Override
  protected boolean isAvailable() {
    return false;
  }

  @Override
  protected boolean canShow(Activity activity) {
    return false;
  }
}
