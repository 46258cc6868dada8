/*
 * Swaps a placeholder view for an inflated ad layout in the same slot of the same parent.
 */
package com.mivorio.dev19570.app143270;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

final class AdViewInflater {
    /**
     * Inflates the layout in place of the view, at the same index with the same layout params.
     * Returns null when the view has no parent.
     */
    static View inflate(View view, int layoutResId) {
        if (!(view.getParent() instanceof ViewGroup)) {
            return null;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        // With attachToRoot false, the view gets the parent's layout type but is not added yet. It
        // is added below at the old index, so a placeholder at index 2 is replaced at index 2.
        View newView = LayoutInflater.from(view.getContext()).inflate(layoutResId, parent, false);
        int index = parent.indexOfChild(view);
        parent.removeViewAt(index);
        parent.addView(newView, index, view.getLayoutParams());
        return newView;
    }
}
