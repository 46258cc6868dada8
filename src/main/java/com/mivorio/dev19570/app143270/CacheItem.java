/*
 * Holds one episode's cache record, built either from a CacheItemBuilder with defaults or from a
 * Parcel; the Parcel constructor must read in the order writeToParcel writes: position, status
 * name, complete flag, file path.
 */
package com.mivorio.dev19570.app143270;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable cache record of one episode: saved playback position (ms), status, whether the
 * download is complete, and the file path.
 */
public final class CacheItem implements Parcelable {
	public static final Parcelable.Creator<CacheItem> CREATOR = new CacheItemCreator();

	final int position;
	final CacheStatus status;
	final boolean complete;
	final String filePath;

	CacheItem(CacheItemBuilder builder) {
		position = builder.position;
		// Defaulting to NONE keeps status.name() in writeToParcel from failing on a null status.
		status = builder.status != null ? builder.status : CacheStatus.NONE;
		complete = builder.complete;
		filePath = builder.filePath != null ? builder.filePath : "";
	}

	CacheItem(Parcel in) {
		position = in.readInt();
		status = CacheStatus.valueOf(in.readString());
		// The boolean travels as an int, 1 for true and 0 for false.
		complete = in.readInt() != 0;
		filePath = in.readString();
	}

	static CacheItem empty() {
		return new CacheItemBuilder().build();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(position);
		out.writeString(status.name());
		out.writeInt(complete ? 1 : 0);
		out.writeString(filePath);
	}
}
