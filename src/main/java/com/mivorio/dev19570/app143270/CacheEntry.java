/*
 * Per-key cache record owned by an AudioCacheMap. Its key, paths and file name start as empty
 * strings, and its item list starts empty.
 */
package com.mivorio.dev19570.app143270;

import java.util.ArrayList;
import java.util.List;

final class CacheEntry
{
	final AudioCacheMap owner;

	String key;
	String filePath;
	String tempPath;
	String fileName;
	
	List items;	
	private CacheEntry(AudioCacheMap owner)
	{
		this.owner = owner;
		key = "";
		filePath = "";
		tempPath = "";
		fileName = "";
		items = new ArrayList();
	}

	/**
	 * The tag argument is not used; construction goes through the private constructor.
	 */
	CacheEntry(AudioCacheMap owner, byte tag)
	{
		this(owner);
	}
}
