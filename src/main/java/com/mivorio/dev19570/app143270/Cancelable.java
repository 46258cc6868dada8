/*
 * Contract for stopping work, optionally interrupting work already running.
 */
package com.mivorio.dev19570.app143270;

public interface Cancelable {
    boolean cancel(boolean mayInterruptIfRunning);
}
