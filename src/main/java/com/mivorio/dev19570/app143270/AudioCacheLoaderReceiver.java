/*
 * Completes an AudioCacheService's load cycle. On a matching LOADED it installs the parcelled map
 * as the service's cache. On a matching CANCELLED or ERROR it only rebroadcasts the outcome and
 * keeps the old map. Every matching reply ends with loading set to false and loadingFileName
 * emptied, so the service's load state always reflects the newest request.
 */
package com.mivorio.dev19570.app143270;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheLoader replies. Only a reply whose FILENAME equals loadingFileName is acted
 * on; replies for an older or superseded load are dropped.
 */
public class AudioCacheLoaderReceiver extends BroadcastReceiver {
    
    /**
     * The service whose load fields (loadingFileName, loadedFileName, pendingFileName, loading)
     * this receiver reads and resets.
     */
    final AudioCacheService service;
    
    public AudioCacheLoaderReceiver(AudioCacheService service) {

        super();
        this.service = service;
    }
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		//AudioCacheLoader has loaded the requested cache file
		if ("com.mivorio.dev19570.app143270.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			
			String filename = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FILENAME");

            if (filename != null) {
                // Example: if a load of a.dat is superseded by b.dat, the late reply for a.dat
                // fails this check and leaves the current cache and load state alone.
                if (filename.equals(service.loadingFileName)) {
                    
                    service.loadedFileName = filename;
                    
                    // The map arrives as a fresh parcelled copy, and the listener is not written
                    // to the parcel, so it has none until one is set below.
                    AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev19570.app143270.extra.AUDIO_CACHE");

                    // The loaded map replaces the service's cache wholesale. loadedFileName is the
                    // file that selectFile and onDestroy will later save to.
                    service.cache = cache;
                    
                    // A load that finishes the pending switch also clears it, so the switch is not
                    // repeated.
                    if (filename.equals(service.pendingFileName)) service.pendingFileName = "";
                    
                    // The listener is attached before broadcastLoaded, so it is in place when the
                    // loaded map is announced.
                    service.cache.setListener(new ReceiverCacheListener(this));
                     
                    service.broadcastLoaded(filename);
                    // The loading state is cleared only after the LOADED broadcast has gone out.
                    service.loading = false;
                    service.loadingFileName = "";
                }
            }
		} else if ("com.mivorio.dev19570.app143270.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			
			String filename = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FILENAME");
            
			if (filename != null) {
                if (filename.equals(service.loadingFileName)) {
                    
                    // A cancelled load keeps the previous cache; only the loading state is reset.
                    service.broadcastCancelled(filename);
                    service.loading = false;
                    service.loadingFileName = "";
                }
			}
		} else if ("com.mivorio.dev19570.app143270.AudioCacheLoader.broadcast.ERROR".equals(action)) {

			String filename = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FILENAME");

			if (filename != null) {
                if (filename.equals(service.loadingFileName)) {
                    
                    // The error broadcast carries no file name, unlike LOADED and CANCELLED.
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFileName = "";
                }
			}
		}
	}
}
