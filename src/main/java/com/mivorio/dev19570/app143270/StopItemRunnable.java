package com.mivorio.dev19570.app143270;

/**
 * Wraps stopItem for one key so it can be posted, e.g. with a delay.
 */
final class StopItemRunnable 
	implements Runnable
{

	final AudioService service;
	final String key;

	StopItemRunnable(AudioService audioservice, String s)
	{
		service = audioservice;
		key = s;
	}

	@Override
	public final void run()
	{
		service.stopItem(key);
	}
}
