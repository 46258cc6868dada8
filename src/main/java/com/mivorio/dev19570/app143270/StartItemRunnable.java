/*
 * Runnable that starts the item with the stored key on the audio service.
 */
package com.mivorio.dev19570.app143270;

final class StartItemRunnable 
	implements Runnable
{

	final AudioService service;
	final String key;

	StartItemRunnable(AudioService service, String key)
	{
		this.service = service;
		this.key = key;
	}

	@Override
	public final void run()
	{
		service.startItem(key);
	}
}
