/*
 * Delivers a freshly loaded drawable to a request's callback on the loader's handler. A null
 * callback means nothing happens.
 */
package com.mivorio.dev19570.app143270;

import android.graphics.drawable.Drawable;

final class IconLoadedRunnable implements Runnable {

	final Drawable drawable;
	final IconRequest request;
	final IconLoaderRunnable runner;
	
	IconLoadedRunnable(IconLoaderRunnable runner, IconRequest request, Drawable drawable) 
	{
		this.runner = runner;
		this.request = request;
		this.drawable = drawable;
	}
	
	@Override
	public final void run() 
	{
		if (request.callback != null) 
		{
			request.callback.onDrawableLoaded(drawable);
		}
	}

}
