package com.mivorio.dev19570.app143270;

import java.util.ArrayList;
import java.util.List;

final class CacheEntry
{
	final CacheEntryOwner owner;

	String key;
	String filePath;
	String tempPath;
	String fileName;
	
	List items;	
	/**
	 * Every field starts as an empty string or an empty list, never null.
	 */
	private CacheEntry(CacheEntryOwner mapservice)
	{
		owner = mapservice;
		key = "";
		filePath = "";
		tempPath = "";
		fileName = "";
		items = new ArrayList();
	}

	CacheEntry(CacheEntryOwner mapservice, byte tag)
	{
		this(mapservice);
	}
}
