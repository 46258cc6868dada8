/*
 * Adds to WebView a check of whether its content can still scroll horizontally in a given
 * direction, where a negative direction means left and any other value means right.
 */
package com.mivorio.dev19570.app143270;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView
{

	public ExtendedWebView(Context context)
	{
		super(context);
	}

	public ExtendedWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}


	public final boolean canScrollInDirection(final int direction)
	{		
		boolean result = false;
		final int xOffset = this.computeHorizontalScrollOffset();
	    // xRange is the largest possible offset: a range of 1000 and an extent of 400 give 600, so
	    // an offset of 599 already counts as the right edge. A zero xRange means the content fits,
	    // so neither direction can scroll.
	    int xRange = this.computeHorizontalScrollRange() - this.computeHorizontalScrollExtent();
	    if (xRange != 0)
	    {
            if (direction < 0)
                result = xOffset > 0;
            else
                result = xOffset < xRange - 1;
	    }
	    
		return result;
	}

}
