/*
 * Receives whether a background file deletion succeeded.
 */
package com.mivorio.dev19570.app143270;

public interface DeleteCallback {
  void onResult(boolean deleted);
}
