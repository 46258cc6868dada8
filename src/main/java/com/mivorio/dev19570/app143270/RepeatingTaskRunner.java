/*
 * Runs the owner's task, then reposts itself after the owner's interval; a null task ends the
 * loop.
 */
package com.mivorio.dev19570.app143270;

final class RepeatingTaskRunner implements Runnable {
  final RepeatingTask owner;

  RepeatingTaskRunner(RepeatingTask owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    if (owner.task != null) {
      owner.task.run();
      owner.handler.postDelayed(owner.repeatRunnable, owner.intervalMs);
    }
  }
}
