/*
 * Parcelable creator that rebuilds CacheItems through their Parcel constructor and allocates typed
 * arrays.
 */
package com.mivorio.dev19570.app143270;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator<CacheItem> {
  @Override
  public final CacheItem createFromParcel(Parcel source) {
    return new CacheItem(source);
  }

  @Override
  public final CacheItem[] newArray(int size) {
    return new CacheItem[size];
  }
}
