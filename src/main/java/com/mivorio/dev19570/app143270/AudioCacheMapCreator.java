/*
 * Parcelable creator that rebuilds AudioCacheMap objects from a Parcel and allocates AudioCacheMap
 * arrays of the requested size.
 */
package com.mivorio.dev19570.app143270;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator 
	implements Parcelable.Creator
{

	@Override
	public final Object createFromParcel(Parcel parcel)
	{
		return new AudioCacheMap(parcel);
	}

	@Override
	public final Object[] newArray(int i)
	{
		return (new AudioCacheMap[i]);
	}
}
