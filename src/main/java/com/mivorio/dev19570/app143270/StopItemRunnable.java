/*
 * Runnable that stops the item with the stored key on the audio service.
 */
package com.mivorio.dev19570.app143270;

final class StopItemRunnable 
	implements Runnable
{

	final AudioService service;
	final String key;

	StopItemRunnable(AudioService service, String key)
	{
		this.service = service;
		this.key = key;
	}

	@Override
	public final void run()
	{
		service.stopItem(key);
	}
}
