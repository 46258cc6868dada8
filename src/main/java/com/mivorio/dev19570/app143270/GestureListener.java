/*
 * Callback that receives a gesture's scale value and focus point coordinates.
 */
package com.mivorio.dev19570.app143270;

public interface GestureListener {
    boolean onGesture(float scale, float x, float y);
}
