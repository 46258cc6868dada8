package com.mivorio.dev19570.app143270;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Loads icons from the activity_icons typed array. Results are posted through a handler bound to
 * the looper of the thread that created this loader.
 */
public final class ActivityIconLoader
{
	final Handler handler = new Handler();
	
	final IconLoaderRunnable loaderRunnable = new IconLoaderRunnable(this);
	
	final ActivityIconCache cache;
	WeakReference contextRef = null;
	WeakReference iconsRef = null;
	final ArrayList queue;
	private int iconArrayId = 0;
	
	Thread thread = new Thread(loaderRunnable);

	ActivityIconLoader(ActivityIconCache cache, Context context)
	{
		this.cache = cache;
		queue = new ArrayList();
		iconArrayId = R.array.activity_icons; 
		contextRef = new WeakReference<Context>(context);
		Resources res = context.getResources();
		if (res != null) 
		{
			// Held weakly, so the array can be cleared. The loader runnable obtains it again on
			// demand.
			iconsRef = new WeakReference<TypedArray>(res.obtainTypedArray(R.array.activity_icons));
		}
	}

	public final void recycleIcons()
	{
		// Does nothing when the array was never obtained or has already been cleared.
		TypedArray oldArray = null;
		if (iconsRef != null) 
		{
			oldArray = (TypedArray)iconsRef.get();
			if (oldArray != null) 
			{
				oldArray.recycle();
			}
			// A recycled array must not be handed out again.
			iconsRef = null;
		}
	}
	
	public final void reloadIcons(Resources resources)
	{
		// The old array is recycled before a new one is obtained. With null resources, none is
		// held until the loader runnable obtains it again.
		recycleIcons();
		
		if (resources != null) 
		{
			iconsRef = new WeakReference<TypedArray>(resources.obtainTypedArray(iconArrayId));
		}
	}

}
