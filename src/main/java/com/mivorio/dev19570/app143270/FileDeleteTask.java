/*
 * Deletes the file whose path is the first execute argument on a background thread. It reports
 * File.delete's result to the listener on the main thread unless the task was cancelled.
 */
package com.mivorio.dev19570.app143270;

import android.os.AsyncTask;

import java.io.File;

/**
 * An AsyncTask that deletes a file on disk in the background.
 *
 */
final class FileDeleteTask extends AsyncTask implements Cancelable {
  private DeleteCallback listener;

  public FileDeleteTask(DeleteCallback listener) {
    this.listener = listener;
  }

  @Override
  protected final Object doInBackground(Object[] parameters) {
    File file = new File((String)parameters[0]);
    // A task cancelled before this runs reports false without touching the file.
    return new Boolean(!this.isCancelled() ? file.delete() : false);
  }

  @Override
  protected final void onCancelled() {
    // Dropping the listener here stops a cancelled task from calling back.
    listener = null;
  }

  @Override
  protected final void onPostExecute(Object result) {
    Boolean resultBoolean = (Boolean)result;

    if (!this.isCancelled() && listener != null) {
      listener.onResult(resultBoolean);
    }
  }
}
