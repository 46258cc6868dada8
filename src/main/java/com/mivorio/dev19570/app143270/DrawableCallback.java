/*
 * Receives a loaded drawable, such as an icon that the icon loader delivers.
 */
package com.mivorio.dev19570.app143270;

import android.graphics.drawable.Drawable;

public interface DrawableCallback
{

	void onDrawableLoaded(Drawable drawable);
	
}
