/*
 * Forwards cache status changes on behalf of the receiver's service. Each change is first
 * broadcast, then passed to the service's listener if one is set.
 */
package com.mivorio.dev19570.app143270;

final class ReceiverCacheListener 
	implements CacheListener 
{

	final AudioCacheLoaderReceiver receiver;

	ReceiverCacheListener(AudioCacheLoaderReceiver receiver) 
	{
		this.receiver = receiver;
	}

	@Override
	public final void onStatusChanged(String key, CacheStatus newStatus)
	{
		receiver.service.broadcastStatusChange(key, newStatus);

		if (receiver.service.listener != null)
		{
			receiver.service.listener.onStatusChanged(key, newStatus);
		}
	}
}
