/*
 * Notified with the key and the new status when a cache entry's status changes.
 */
package com.mivorio.dev19570.app143270;

public interface CacheListener
{

	void onStatusChanged(String key, CacheStatus status);
}
