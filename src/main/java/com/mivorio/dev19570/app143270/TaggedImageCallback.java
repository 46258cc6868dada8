/*
 * Sets a loaded drawable on an ImageView only if the view still carries the Integer tag given at
 * creation. A view whose tag has since changed is left alone.
 */
package com.mivorio.dev19570.app143270;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class TaggedImageCallback implements DrawableCallback
{

	private final SoftReference viewRef;
	private final int expectedTag;
	
	public TaggedImageCallback(ImageView view, int newTag) 
	{
		this.viewRef = new SoftReference<ImageView>(view);
		this.expectedTag = newTag;
	}
	
	@Override
	public final void onDrawableLoaded(Drawable drawable)
	{
        final ImageView view = (ImageView)viewRef.get();
        if (view != null) 
        {
        	Object currTag = view.getTag();
        	if (currTag != null && currTag instanceof Integer) 
        	{
        		Integer i = (Integer)currTag;
        		if (i.intValue() == expectedTag) 
        		{
        			// The tag is cleared when the drawable is applied, so a second delivery for
        			// the same tag does nothing.
        			view.setTag(null);
        			view.setImageDrawable(drawable);        			
        		}
        	}
        }

	}

}
