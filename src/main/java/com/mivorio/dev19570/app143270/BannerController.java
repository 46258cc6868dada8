/*
 * Base class for banner views. Subclasses supply a layout id, a stub id, a canShow gate and an
 * onViewInflated hook. createView inflates the layout only when canShow allows. showAnimated adds
 * that view to a parent and, for DOWN or UP containers where animation is allowed, schedules a 500
 * ms slide by the view's own height after 20 seconds, hiding the view when the slide ends.
 * showInStub instead inflates into the activity's ViewStub with a 50 dp minimum height and
 * collapses the stub when that fails.
 */
package com.mivorio.dev19570.app143270;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class BannerController {
    FallbackAdHandler banner;
    boolean shown;

    public BannerController() {
        this.shown = false;
    }

    public View createView(LayoutInflater inflater) {
        int layoutId = getLayoutId();
        View view = null;
        if (canShow() && inflater != null) {
            // With a null root the layout's own layout_ attributes are not applied until the view
            // is added to a parent.
            view = inflater.inflate(layoutId, null);
            // The hook's boolean result is ignored here, whereas showInStub uses it to decide
            // success.
            if (view != null)
                onViewInflated(view);
        }
        return view;
    }

    public boolean showAnimated(Activity activity, ViewGroup parent, AdContainer adContainer) {
        boolean flag;
        if (activity != null && parent != null) {
            View view = createView(activity.getLayoutInflater());
            if (view != null) {
                parent.addView(view);
                switch (adContainer) {
                    default:
                        break;

                    case DOWN:
                        if (AdAnimationSettings.canAnimate(activity)) {
                            Handler handler = new Handler();
                            // The Y delta runs from 0 to 1.0 of the view's own height, so a 100 px
                            // banner slides 100 px down and off its slot.
                            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F);
                            animation.setDuration(500L);
                            animation.setInterpolator(new AccelerateInterpolator(1.0F));
                            animation.setAnimationListener(new HideOnAnimationEndListener(view));
                            // The animation is not started now; after 20000 ms the
                            // AnimationRunnable receives the view and the animation. new Handler()
                            // binds to the calling thread's Looper, so this must run on a Looper
                            // thread.
                            handler.postDelayed(new AnimationRunnable(view, animation), 20000L);
                        }
                        break;

                    case UP:
                        if (AdAnimationSettings.canAnimate(activity)) {
                            Handler handler = new Handler();
                            // A Y delta of -1 slides the view up by its own height.
                            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1F);
                            animation.setDuration(500L);
                            animation.setInterpolator(new AccelerateInterpolator(1.0F));
                            animation.setAnimationListener(new HideOnAnimationEndListener(view));
                            handler.postDelayed(new AnimationRunnable(view, animation), 20000L);
                        }
                        break;
                }
                // Reports success once the view is added, whether or not an animation was
                // scheduled.
                flag = true;

            } else {
                flag = false;
            }
        } else {
            flag = false;
        }
        return flag;
    }

    protected abstract boolean canShow();

    protected abstract int getLayoutId();

    protected abstract int getStubId();

    protected abstract boolean onViewInflated(View view);

    public boolean showInStub(Activity activity) {
        boolean flag = false;
        if (!canShow() || activity == null) {
            return flag;
        }
        ViewStub stub = (ViewStub) activity.findViewById(getStubId());
        if (activity != null && stub != null) {
            if (AdSettings.canShowBanner(activity)) {
                float density = 1.0F;
                if (activity != null)
                    density = activity.getResources().getDisplayMetrics().density;
                // Converts 50 dp to pixels with rounding: at density 1.5 this gives 0.5 + 75 = 75
                // px, and at density 2.0 it gives 100 px.
                int minHeight = (int) (0.5F + density * 50F);
                stub.setLayoutResource(getLayoutId());
                // With NO_ID the inflated view keeps the id from its own layout.
                stub.setInflatedId(View.NO_ID);
                // inflate removes the stub from its parent and puts the inflated view in its
                // place.
                View view = stub.inflate();
                if (view != null) {
                    if (minHeight > 0)
                        view.setMinimumHeight(minHeight);
                    flag = onViewInflated(view);
                }
            }
            // Runs when banners are not allowed or onViewInflated returned false. On an
            // already-inflated stub, GONE is applied to the inflated view instead.
            if (!flag)
                stub.setVisibility(View.GONE);
        } else {
            return false;
        }
        return flag;

    }
}
