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
	final CacheStatus source;
	final boolean flagged;
	final String title;

	CacheItem(CacheItemBuilder builder) {
		position = builder.position;
		source = builder.source != null ? builder.source : CacheStatus.NONE;
		flagged = builder.flagged;
		title = builder.title != null ? builder.title : "";
	}

	CacheItem(Parcel in) {
		position = in.readInt();
		source = CacheStatus.valueOf(in.readString());
		flagged = in.readInt() != 0;
		title = in.readString();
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
		out.writeString(source.name());
		out.writeInt(flagged ? 1 : 0);
		out.writeString(title);
	}
}
