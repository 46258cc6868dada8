/*
 * Tracks the cache service bound by the owning AudioService. On connect it unwraps the
 * WeakBinder's target into that service and sets the bound flag; on disconnect it clears both.
 */
package com.mivorio.dev19570.app143270;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// This class manages callbacks for when the audio cache service gets connected
final class AudioCacheServiceConnection implements ServiceConnection {
  final AudioService service;

  AudioCacheServiceConnection(AudioService service) {
    this.service = service;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    // This cast requires the binder to be a WeakBinder wrapping an AudioCacheService; any other
    // binder raises ClassCastException.
    service.cacheService = (AudioCacheService)
        ((WeakBinder) binder).getTarget();
    service.cacheServiceBound = true;
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    service.cacheServiceBound = false;
    service.cacheService = null;
  }
}
