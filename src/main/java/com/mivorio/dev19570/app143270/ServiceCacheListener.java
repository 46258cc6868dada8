/*
 * Broadcasts each cache status change from the service, then forwards it to the service's listener
 * if one is set.
 */
package com.mivorio.dev19570.app143270;

final class ServiceCacheListener 
	implements CacheListener 
{

	final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service) 
	{
		this.service = service;
	}

	@Override
	public final void onStatusChanged(String key, CacheStatus newStatus)
	{
		service.broadcastStatusChange(key, newStatus);
		if (service.listener != null)
		{
			service.listener.onStatusChanged(key, newStatus);
		}
	}
}
