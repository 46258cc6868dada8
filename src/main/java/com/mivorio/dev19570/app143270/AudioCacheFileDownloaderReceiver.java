/*
 * Turns FileDownloader broadcasts into updates of an AudioCacheService's cache map and, except for
 * cancellation, into the service's own broadcasts. Each branch reads FROM_URI, requires it to be
 * non-empty and already present in the map, and then sets the item's status. Because it reads
 * service.cache at every broadcast, it always acts on whichever map the service holds at that
 * moment.
 */
package com.mivorio.dev19570.app143270;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Copies FileDownloader progress into each item's status and rebroadcasts it under AudioCache
 * actions. A reply whose URI is not in the current cache is ignored. This happens, for example,
 * after a load has replaced the map.
 */
public class AudioCacheFileDownloaderReceiver extends BroadcastReceiver {
	    
    /**
     * The service whose cache and broadcast methods every branch uses.
     */
    final AudioCacheService service;
    public AudioCacheFileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		if ("com.mivorio.dev19570.app143270.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			
			String fromUri = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FROM_URI");

            // The hasItem check matters because setStatus creates a missing item. Without it, a
            // reply for a URI that the cache does not hold would add a new entry.
            if (fromUri != null 
                && fromUri.length() > 0 
                && service.cache.hasItem(fromUri)) {
				// TO_PATH is forwarded unchanged and is null if the downloader left it out.
				String toPath = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.TO_PATH");

				service.cache.setStatus(fromUri, CacheStatus.DOWNLOADING);	
                
				service.broadcastDownloading(fromUri, toPath);
			}
			
		}
 
		// A plain if rather than else-if, but the actions differ, so at most one branch matches.
		if ("com.mivorio.dev19570.app143270.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FROM_URI");
            
            if (fromUri != null 
                && fromUri.length() > 0 
                && service.cache.hasItem(fromUri)) {

				String toPath = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.TO_PATH");
                
				// Complete is set before the status changes, so a listener reacting to DOWNLOADED
				// already sees the item complete.
				service.cache.setComplete(fromUri, true);
				service.cache.setStatus(fromUri, CacheStatus.DOWNLOADED);	         
                
                // AUTOPLAY is false when the extra is absent. It is only passed through to
                // broadcastDownloaded.
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev19570.app143270.extra.AUTOPLAY", false);
                
				service.broadcastDownloaded(fromUri, toPath, autoplay);
			}
			
		} else if ("com.mivorio.dev19570.app143270.FileDownloader.broadcast.CANCELLED".equals(action)) {	


			String fromUri = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FROM_URI");

            if (fromUri != null
                && fromUri.length() > 0 
                && service.cache.hasItem(fromUri)) {
                
				// Cancellation only updates the status; no AudioCache broadcast is sent.
				service.cache.setStatus(fromUri, CacheStatus.CANCELLED);
			}
		} else if ("com.mivorio.dev19570.app143270.FileDownloader.broadcast.ERROR".equals(action)) {

			String fromUri = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FROM_URI");

            if (fromUri != null
                && fromUri.length() > 0 
                && service.cache.hasItem(fromUri)) {
                
				service.cache.setStatus(fromUri, CacheStatus.ERROR);
	
				// The downloader's ERROR_MESSAGE is forwarded with the item's URI. An empty or
				// missing value falls back to the generic error broadcast.
				String errorMessage = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.ERROR_MESSAGE");

				if (errorMessage != null && errorMessage.length() > 0) {
					service.broadcastErrorMessage(fromUri, errorMessage);
				} else {
					service.broadcastError();
				}
			}
		}
	}
}
