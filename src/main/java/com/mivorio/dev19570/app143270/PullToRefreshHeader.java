/*
 * Builds a pull-to-refresh header from an inflated layout holding a label, an arrow and a progress
 * bar, and switches it between four looks. Pulling shows the pull label and the arrow, releasing
 * flips the arrow upside down, refreshing swaps the arrow for the progress bar, and resetting
 * flips the arrow back. The label setters only store text, which appears on the next state call
 * that uses it.
 */
package com.mivorio.dev19570.app143270;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class PullToRefreshHeader extends FrameLayout {
    private final TextView label;
    private final ImageView arrow;
    private final ProgressBar progress;
    private final Animation flipDownAnimation;
    private final Animation flipUpAnimation;
    private String pullLabel;
    private String refreshingLabel;
    private String releaseLabel;

    public PullToRefreshHeader(Context context, int mode, String releaseLabel, String pullLabel, String refreshingLabel) {
        super(context);
        // Passing this as root attaches the layout to the header and returns it, so the lookups
        // below search the header itself.
        ViewGroup group = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
        this.label = (TextView)group.findViewById(R.id.pull_to_refresh_text);
        this.arrow = (ImageView)group.findViewById(R.id.pull_to_refresh_image);
        this.progress = (ProgressBar)group.findViewById(R.id.pull_to_refresh_progress);
        LinearInterpolator interpolator = new LinearInterpolator();
        // Both flips pivot on the arrow's centre over 150 ms.
        this.flipUpAnimation = new RotateAnimation(0.0F, -180.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        this.flipUpAnimation.setInterpolator(interpolator);
        this.flipUpAnimation.setDuration(150L);
        // Fill-after keeps the arrow at its end angle after the 150 ms run instead of snapping
        // back to 0.
        this.flipUpAnimation.setFillAfter(true);
        // Starts at -180 because flipUp leaves the arrow there, so the reset turns it back without
        // a jump.
        this.flipDownAnimation = new RotateAnimation(-180.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        this.flipDownAnimation.setInterpolator(interpolator);
        this.flipDownAnimation.setDuration(150L);
        this.flipDownAnimation.setFillAfter(true);
        this.releaseLabel = releaseLabel;
        this.pullLabel = pullLabel;
        this.refreshingLabel = refreshingLabel;
        // Mode 2 uses the up arrow; any other mode uses the down arrow.
        switch(mode) {
            case 2:
                this.arrow.setImageResource(R.drawable.pulltorefresh_up_arrow);
                break;
            default:
                this.arrow.setImageResource(R.drawable.pulltorefresh_down_arrow);
        }

    }

    public final void showPulling() {
        this.label.setText(this.pullLabel);
        // Restores the arrow that showRefreshing hid and removes the progress bar.
        this.arrow.setVisibility(View.VISIBLE);
        this.progress.setVisibility(View.GONE);
    }

    public final void showReleasing() {
        this.label.setText(this.releaseLabel);
        // Clearing first drops any running or held rotation before the new flip starts.
        this.arrow.clearAnimation();
        this.arrow.startAnimation(this.flipUpAnimation);
    }

    public final void showRefreshing() {
        this.label.setText(this.refreshingLabel);
        this.arrow.clearAnimation();
        // INVISIBLE hides the arrow but keeps its space while the progress bar shows.
        this.arrow.setVisibility(View.INVISIBLE);
        this.progress.setVisibility(View.VISIBLE);
    }

    public final void showResetting() {
        this.label.setText(this.pullLabel);
        this.arrow.clearAnimation();
        this.arrow.startAnimation(this.flipDownAnimation);
    }

    public final void setPullLabel(String pullLabel) {
        this.pullLabel = pullLabel;
    }

    public final void setRefreshingLabel(String refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    public final void setReleaseLabel(String releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    /**
     * Only the label is recoloured; the arrow and progress bar keep their look.
     */
    public final void setTextColor(int color) {
        this.label.setTextColor(color);
    }
}
