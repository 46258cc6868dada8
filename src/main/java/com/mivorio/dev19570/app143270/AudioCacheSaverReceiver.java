/*
 * Completes an AudioCacheService's save cycle. A reply counts only when its FILENAME equals
 * savingFileName. It then rebroadcasts the outcome, clears saving and savingFileName, and starts
 * loadCache for pendingFileName if one is set. This is how a file switch writes the old index
 * before it reads the new one.
 */
package com.mivorio.dev19570.app143270;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheSaver replies that match savingFileName. Whether the save succeeded, was
 * cancelled or failed, a pending file switch goes on with its load, so a failed save never blocks
 * selectFile.
 */
public class AudioCacheSaverReceiver extends BroadcastReceiver {
	    
    /**
     * The service whose save and pending-switch fields this receiver reads and resets.
     */
    final AudioCacheService service;
    
    public AudioCacheSaverReceiver(AudioCacheService service) {

        super();
        this.service = service;
    }
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		if ("com.mivorio.dev19570.app143270.AudioCacheSaver.broadcast.SAVED".equals(action)) {

			String filename = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FILENAME");

			if (filename != null) {
                // Stale replies, for example for an earlier save whose name no longer equals
                // savingFileName, are ignored and never start the pending load.
                if (filename.equals(service.savingFileName)) {
    				// The saving state is reset after the broadcast and before the pending load,
    				// so a later save of the same name is not blocked.
    				service.broadcastSaved(filename);
    				service.saving = false;
                    service.savingFileName = "";
                    
                    // The null check covers a pendingFileName that was never set; an empty name
                    // means no switch is waiting.
                    if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                        service.loadCache(service.pendingFileName);
                        // The pending name is cleared here too. loadCache only clears it when it
                        // actually starts, and it skips a file that is already loading.
                        service.pendingFileName = "";
                    }
                }
            }
        } else if ("com.mivorio.dev19570.app143270.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {

			String filename = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FILENAME");

			if (filename != null) {
                if (filename.equals(service.savingFileName)) {
    				service.broadcastCancelled(filename);
    				service.saving = false;
                    service.savingFileName = "";
                    
                    if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                        service.loadCache(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                }
			}
		} else if ("com.mivorio.dev19570.app143270.AudioCacheSaver.broadcast.ERROR".equals(action)) {

			String filename = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FILENAME");

			if (filename != null) {
                if (filename.equals(service.savingFileName)) {
    				// The error broadcast carries no file name, unlike the saved and cancelled
    				// ones.
    				service.broadcastError();
    				service.saving = false;
                    service.savingFileName = "";
                    
                    if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                        service.loadCache(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                }
			}
		}
	}
}
