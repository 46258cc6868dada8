package com.mivorio.dev19570.app143270;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Base for banner views. Subclasses supply the layout, stub id, show condition and post-inflate
 * setup.
 */
public abstract class BannerController {
    FallbackAdHandler banner;
    boolean shown;

    public BannerController() {
        this.shown = false;
    }

    /**
     * Returns null when canShow() is false, the inflater is null or inflation yields nothing. The
     * result of onViewInflated is ignored here.
     */
    public View createView(LayoutInflater layoutinflater) {
        int i = getLayoutId();
        View view = null;
        if (canShow() && layoutinflater != null) {
            view = layoutinflater.inflate(i, null);
            if (view != null)
                onViewInflated(view);
        }
        return view;
    }

    /**
     * Returns true whenever a view was added, animated or not. A null activity or parent returns
     * false and adds nothing.
     */
    public boolean showAnimated(Activity activity, ViewGroup viewgroup, AdContainer addcontainer) {
        boolean flag;
        if (activity != null && viewgroup != null) {
            View view = createView(activity.getLayoutInflater());
            if (view != null) {
                viewgroup.addView(view);
                switch (addcontainer) {
                    default:
                        break;

                    case DOWN:
                        if (AdAnimationSettings.canAnimate(activity)) {
                            Handler handler2 = new Handler();
                            // Offsets are relative to the view itself. Y moves from 0 to 1.0 of
                            // its own height, sliding it down and out.
                            TranslateAnimation translateanimation1 = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 0.0F, 1, 1.0F);
                            translateanimation1.setDuration(500L);
                            translateanimation1.setInterpolator(new AccelerateInterpolator(1.0F));
                            translateanimation1.setAnimationListener(new HideOnAnimationEndListener(view));
                            // The slide-out starts 20 seconds after showing and lasts 500 ms. The
                            // listener hides the view when it ends.
                            handler2.postDelayed(new AnimationRunnable(view, translateanimation1), 20000L);
                        }
                        break;

                    case UP:
                        if (AdAnimationSettings.canAnimate(activity)) {
                            Handler handler1 = new Handler();
                            // Same as DOWN, but y goes to -1.0, so the view slides up by its own
                            // height.
                            TranslateAnimation translateanimation = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 0.0F, 1, -1F);
                            translateanimation.setDuration(500L);
                            translateanimation.setInterpolator(new AccelerateInterpolator(1.0F));
                            translateanimation.setAnimationListener(new HideOnAnimationEndListener(view));
                            handler1.postDelayed(new AnimationRunnable(view, translateanimation), 20000L);
                        }
                        break;
                }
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
        ViewStub viewstub = (ViewStub) activity.findViewById(getStubId());
        if (activity != null && viewstub != null) {
            if (AdSettings.canShowBanner(activity)) {
                float f = 1.0F;
                if (activity != null)
                    f = activity.getResources().getDisplayMetrics().density;
                // 50 dp minimum height, rounded to the nearest pixel. For example, density 2.0
                // gives 100.5, stored as 100.
                int i = (int) (0.5F + f * 50F);
                viewstub.setLayoutResource(getLayoutId());
                // -1 is View.NO_ID, so the inflated view keeps the id from its own layout.
                viewstub.setInflatedId(-1);
                View view = viewstub.inflate();
                if (view != null) {
                    if (i > 0)
                        view.setMinimumHeight(i);
                    flag = onViewInflated(view);
                }
            }
            // Collapse the stub when nothing was shown so it takes no layout space.
            if (!flag)
                viewstub.setVisibility(View.GONE);
        } else {
            return false;
        }
        return flag;

    }
}
