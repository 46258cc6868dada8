/*
 * Per-key store for cached audio. For each key it tracks download progress, status, completion,
 * and final, temporary and file-name paths. The store also reports the cache directory and accepts
 * a listener for status changes.
 */
package com.mivorio.dev19570.app143270;

public interface AudioCacheStore
{

	void setProgress(String key, int progress);
	void setStatus(String key, CacheStatus status);
	void setFilePath(String key, String path);
	void updateItem(String key, int progress, CacheStatus status);
	void setComplete(String key, boolean complete);
	
	boolean hasItem(String key);
	boolean isCached(String key);
	
	int getProgress(String key);
	
	CacheStatus getStatus(String key);
	
	String getFilePath(String key);
	String getTempPath(String key);
	String getFileName(String key);
	String getCacheDirPath();
	
	CacheItem getItem(String key);
	
	void setListener(CacheListener listener);

	
}
