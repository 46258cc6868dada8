/*
 * Starts a stored animation on a view when run. The view is held only weakly, so a pending
 * runnable does not keep it reachable.
 */
package com.mivorio.dev19570.app143270;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationRunnable implements Runnable 
{
	private final WeakReference viewRef;
	private final Animation animation;
	
	public AnimationRunnable(View view, Animation a) 
	{
		this.viewRef = new WeakReference<View>(view); 
		this.animation = a;
	}


	@Override
	public final void run() 
	{
		boolean started = false;
		View view = (View)viewRef.get();
		Animation animation = this.animation;
		if (view != null && animation != null) 
		{
			// Views marked GONE are skipped, while VISIBLE and INVISIBLE views both start the
			// animation. Nothing happens once the view has been collected or when the animation is
			// null.
			started = view.getVisibility() != View.GONE;
			if (started) 
			{
				view.startAnimation(animation);
			}
		}
	}

}
