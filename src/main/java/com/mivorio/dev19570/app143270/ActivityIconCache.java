/*
 * Interface for storing and fetching icon drawables, keyed by an integer index.
 */
package com.mivorio.dev19570.app143270;

import android.graphics.drawable.Drawable;

public interface ActivityIconCache
{

	Drawable get(int index);
	void put(int index, Drawable drawable);
	boolean contains(int index);
	
}
