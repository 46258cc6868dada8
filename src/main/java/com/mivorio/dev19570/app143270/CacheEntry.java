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
	/**
	 * Every field starts as an empty string or an empty list, never null.
	 */
	private CacheEntry(AudioCacheMap mapservice)
	{
		owner = mapservice;
		key = "";
		filePath = "";
		tempPath = "";
		fileName = "";
		items = new ArrayList();
	}

	CacheEntry(AudioCacheMap mapservice, byte tag)
	{
		this(mapservice);
	}
}
