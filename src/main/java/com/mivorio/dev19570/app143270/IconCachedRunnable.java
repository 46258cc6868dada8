/*
 * Delivers an icon that is already cached to the request's callback. IconLoaderRunnable posts it
 * to the loader's handler.
 */
package com.mivorio.dev19570.app143270;

import android.graphics.drawable.Drawable;

final class IconCachedRunnable implements Runnable {

	final IconRequest request;
	final IconLoaderRunnable runner;
	
	IconCachedRunnable(IconLoaderRunnable runner, IconRequest request) 
	{
		this.runner = runner;
		this.request = request;
	}

	@Override
	public final void run() 
	{
		if (request.callback != null) 
		{
			// The drawable is fetched from the cache when this runs, not when it is posted. If the
			// cache no longer holds it, the callback is not called.
			Drawable drawable = runner.loader.cache.get(request.index);
			if (drawable != null) 
			{
				request.callback.onDrawableLoaded(drawable);
			}
		}
	}

}
