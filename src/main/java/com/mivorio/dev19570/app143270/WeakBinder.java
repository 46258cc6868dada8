/*
 * A Binder that holds its target only weakly, so getTarget returns null once nothing else keeps
 * the target alive and it is collected.
 */
package com.mivorio.dev19570.app143270;

import android.os.Binder;

import java.lang.ref.WeakReference;

public final class WeakBinder extends Binder {
    private String tag = "LocalBinder";
    private WeakReference reference;

    public WeakBinder(Object target) {
        this.reference = new WeakReference(target);
    }

    public final Object getTarget() {
        return this.reference.get();
    }
}
