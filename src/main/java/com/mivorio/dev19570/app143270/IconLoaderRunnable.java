/*
 * Drains the icon loader's request queue in order. A request whose icon is cached is answered from
 * the cache. Any other request has its drawable read from the icon TypedArray, stored in the cache
 * and delivered. Results are posted to the loader's handler as IconCachedRunnable or
 * IconLoadedRunnable, so callbacks run on that handler's thread.
 */
package com.mivorio.dev19570.app143270;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoaderRunnable implements Runnable {

	final ActivityIconLoader loader;
	
	IconLoaderRunnable(ActivityIconLoader parent) 
	{
		this.loader = parent;
	}
	
	@Override
	public final void run() 
	{
		synchronized (this) 
		{
			while (loader.queue.size() > 0) 
			{
				// Requests are taken from the front of the list, and null entries are skipped.
				IconRequest request = (IconRequest)loader.queue.remove(0);
				if (request == null) 
				{
					continue;
				}
				if (loader.cache.contains(request.index) && loader.cache.get(request.index) != null) 
				{
					loader.handler.post(new IconCachedRunnable(this, request));
				} else 
				{
					final Context ctx = loader.contextRef != null ? ((Context)loader.contextRef.get()) : null;
					TypedArray iconArray = loader.iconsRef != null ? ((TypedArray)loader.iconsRef.get()) : null;
					if (iconArray == null && ctx != null) 
					{
						// the icon array reference has been cleared, so reload it
						loader.reloadIcons(ctx.getResources());
						iconArray = loader.iconsRef != null ? ((TypedArray)loader.iconsRef.get()) : null;
					}
					if (ctx != null && iconArray != null && request != null) 
					{
						// The index must be non-negative, below 0xFFFFFF and inside the array. For
						// example, index 5 against a 4-item array is dropped and no callback is
						// made.
						if ((request.index >= 0 && request.index < 0xFFFFFF) && request.index < iconArray.length()) 
						{
							// A missing resource is swallowed, and a null drawable is neither
							// cached nor delivered; in both cases that request gets no callback.
							try 
							{
								Drawable drawable = iconArray.getDrawable(request.index);
								if (drawable != null) 
								{
									loader.cache.put(request.index, drawable);
									loader.handler.post(new IconLoadedRunnable(this, request, drawable));
								}
							} catch (Resources.NotFoundException e) 
							{
								// discard
							}
						}
					}
				}
			}
		}
	}

}
