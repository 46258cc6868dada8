/*
 * Mutable index over immutable CacheItem values. Every setter copies the current item, or a blank
 * one, into a CacheItemBuilder, changes its field and stores a newly built item, so readers never
 * see a half-edited item. Only setStatus and updateItem notify the listener. The map is passed
 * between components as a Parcelable through ParcelableMapUtil, which carries the items but not
 * the listener.
 */
package com.mivorio.dev19570.app143270;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.util.HashMap;

/**
 * The cache index: one CacheItem per episode URI. Setters create a missing item; status changes
 * are reported to the listener.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable {
	static final AudioCacheMap EMPTY = new AudioCacheMap();
	public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();

	/** Absolute download directory, set by AudioCacheService.onCreate. */
	static String cacheDir = "";

	final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private transient CacheListener listener;

	public AudioCacheMap() {
	}

	AudioCacheMap(Parcel parcel) {
		items.putAll(ParcelableMapUtil.readParcelableMap(parcel, CacheItem.class));
	}

	/**
	 * A missing key gives a builder with CacheItemBuilder's defaults, which is how the setters
	 * create items.
	 */
	private CacheItemBuilder edit(String key) {
		CacheItem item = items.get(key);
		return item != null ? new CacheItemBuilder(item) : new CacheItemBuilder();
	}

	private void put(String key, CacheItemBuilder builder, boolean statusChanged) {
		items.put(key, builder.build());
		// The listener is called after the new item is stored, so a listener that reads the map
		// sees the new status.
		if (statusChanged && listener != null) listener.onStatusChanged(key, builder.status);
	}

	@Override
	public void setProgress(String key, int progress) {
		CacheItemBuilder b = edit(key);
		b.position = progress;
		put(key, b, false);
	}

	@Override
	public void setStatus(String key, CacheStatus status) {
		CacheItemBuilder b = edit(key);
		b.status = status;
		put(key, b, true);
	}

	@Override
	public void setFilePath(String key, String path) {
		CacheItemBuilder b = edit(key);
		b.filePath = path;
		put(key, b, false);
	}

	@Override
	public void updateItem(String key, int position, CacheStatus status) {
		CacheItemBuilder b = edit(key);
		b.position = position;
		b.status = status;
		put(key, b, true);
	}

	@Override
	public void setComplete(String key, boolean complete) {
		CacheItemBuilder b = edit(key);
		b.complete = complete;
		put(key, b, false);
	}

	@Override
	public boolean hasItem(String key) {
		return items.containsKey(key);
	}

	@Override
	public boolean isCached(String key) {
		CacheItem item = items.get(key);
		// Cached means both that the download finished and that a path is recorded. An item with
		// complete true but an empty path is not cached.
		return item != null && item.complete && item.filePath.length() > 0;
	}

	@Override
	public int getProgress(String key) {
		return getItem(key).position;
	}

	@Override
	public CacheStatus getStatus(String key) {
		return getItem(key).status;
	}

	@Override
	public String getFilePath(String key) {
		return getItem(key).filePath;
	}

	@Override
	public String getTempPath(String key) {
		return getCacheDirPath() + "/" + getFileName(key);
	}

	/** The URI's hash keeps names unique; the guessed name keeps the extension. */
	@Override
	public String getFileName(String key) {
		// Example: two episodes both named episode.mp3 get different prefixes from their URI
		// hashes. The prefix is the hash in hex, e.g. 1f for a hash of 31.
		return Integer.toHexString(key.hashCode()) + "_" + URLUtil.guessFileName(key, null, null);
	}

	@Override
	public String getCacheDirPath() {
		return cacheDir;
	}

	@Override
	public CacheItem getItem(String key) {
		CacheItem item = items.get(key);
		// Missing keys fall back to CacheItem.empty(), so getProgress, getStatus and getFilePath
		// read that item's defaults instead of dereferencing the map's null.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		ParcelableMapUtil.writeParcelableMap(items, parcel);
	}
}
