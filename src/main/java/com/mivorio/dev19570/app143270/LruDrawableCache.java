/*
 * Implements ActivityIconCache on a Picasso LruCache of bitmaps, keyed by the decimal string of
 * the index, so index 12 is stored under "12". put converts any drawable to a bitmap. get wraps
 * the stored bitmap in a new BitmapDrawable using the resources of a weakly held context.
 */
package com.mivorio.dev19570.app143270;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache implements ActivityIconCache
{
	private final LruCache cache;

	private WeakReference contextRef = null;

	public LruDrawableCache(Context ctx)
	{
		cache = new LruCache(ctx);
		contextRef = new WeakReference<Context>(ctx);
	}

	@Override
	public final Drawable get(int index)
	{
		// Returns null when the bitmap is absent or the context is gone. Each call builds a new
		// BitmapDrawable, so callers never share one drawable instance.
		Drawable drawable = null;
		Resources resources = null;
		Bitmap bmp = cache.get(Integer.toString(index));
		if (contextRef != null) 
		{
			Context ctx = (Context)contextRef.get();
			if (ctx != null) 
			{
				resources = ctx.getResources();
			}
		}
		if (bmp != null && resources != null) 
		{
			drawable = new BitmapDrawable(resources, bmp);
		}
		return drawable;
	}

	@Override
	public final void put(int index, Drawable drawable)
	{
		Bitmap bitmap = null;
		// A bitmap drawable's own bitmap is stored; any other drawable is drawn into a new
		// ARGB_8888 bitmap of its intrinsic size.
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bmDrawable = (BitmapDrawable) drawable;
			bitmap = bmDrawable.getBitmap();
		} else {
			int intrinsicWidth = drawable.getIntrinsicWidth();
			// A drawable with no intrinsic size, such as a color that reports -1, is drawn at 1 by
			// 1, because createBitmap rejects sizes of zero or less.
			if (intrinsicWidth <= 0) 
				intrinsicWidth = 1;
			
			int intrinsicHeight = drawable.getIntrinsicHeight();
			if (intrinsicHeight <= 0) 
				intrinsicHeight = 1;
			
			bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
			
			Canvas canvas = new Canvas(bitmap);
		    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		    drawable.draw(canvas);
		}
		if (bitmap != null) {
			cache.set(Integer.toString(index), bitmap);
		}
		

	}

	@Override
	public final boolean contains(int index)
	{
		// Checks only that the bitmap is present, so this can be true while get returns null
		// because the context is gone.
		return cache.get(Integer.toString(index)) != null;
	}
	
}
