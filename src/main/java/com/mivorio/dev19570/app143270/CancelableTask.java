/*
 * Subtype of Cancelable that declares no methods of its own.
 */
package com.mivorio.dev19570.app143270;

public interface CancelableTask extends Cancelable {
}
