/*
 * Keeps an in-memory audio cache map alive in an Android service and hands the slow work to other
 * components through intents: FileDownloader fetches files, AudioCacheSaver and AudioCacheLoader
 * write and read the map, and a FileDeleteTask removes files. onCreate prepares the map and the
 * external cache directory and registers three receivers for the downloader, saver and loader
 * broadcasts. onStartCommand routes start actions to saveCache, loadCache, startDownload and
 * deleteItem. The store methods forward to the map and return fixed defaults once onDestroy has
 * nulled it. The saving and loading flags and file names block repeated requests, and selectFile
 * uses loadedFileName and pendingFileName to save the current file before another one is picked.
 */
package com.mivorio.dev19570.app143270;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements AudioCacheStore only by forwarding to the cache field, so callers holding this
 * service use the same map that is saved and loaded.
 */
public class AudioCacheService extends Service implements AudioCacheStore {
	
	/**
	 * Set to true by saveCache; this class resets it only when the saver receiver is registered or
	 * removed.
	 */
	boolean saving;
    boolean loading;
	/**
	 * Compared in loadCache to drop a repeat request for the same name; cleared here only in
	 * onCreate and onDestroy.
	 */
	String loadingFileName;
    /**
     * Compared in saveCache to drop a repeat request for the same name; cleared here only in
     * onCreate and onDestroy.
     */
    String savingFileName;
    
    /**
     * Used as the default by onStartCommand when a save or load intent has no FILENAME extra or an
     * empty one.
     */
    public static final String CACHE_FILENAME = "com.mivorio.dev19570.app143270_cache.dat";
	
    private AudioCacheFileDownloaderReceiver downloaderReceiver;     
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Stored by setListener only; the map itself gets a separate ServiceCacheListener in onCreate.
     */
    CacheListener listener;
    
    /**
     * An empty value makes selectFile load straight away, and it makes the save in onDestroy a
     * no-op, because saveCache ignores empty names.
     */
    String loadedFileName = "";
    /**
     * Set by selectFile while the current file is being saved, and cleared once loadCache starts
     * for the same name.
     */
    String pendingFileName = "";
	
    /**
     * saveCache casts this field to AudioCacheMap, so giving it any other AudioCacheStore type
     * would throw ClassCastException there.
     */
    AudioCacheStore cache = new AudioCacheMap();
    
    public AudioCacheService() {
		super();
	}
    
	/**
	 * The no-argument Handler constructor binds it to the looper of the thread that builds the
	 * service, which for a service is the main thread.
	 */
	private final Handler handler = new Handler();

    /**
     * The three-argument overload with RECEIVER_NOT_EXPORTED exists from Android 13 and stops
     * other apps from sending to these receivers; older platforms only have the two-argument form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
	public IBinder onBind(Intent intent) {
        // Each bind returns a new WeakBinder built around this service instance.
        return new WeakBinder(this);
	}

	@Override
	public void onCreate() {
        // cache is null after onDestroy, and EMPTY counts as unusable, so a fresh map is made in
        // either case before the listener is attached.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
    		cache = new AudioCacheMap();
        }
        
        // The listener is attached on every create so that map events reach this service.
        cache.setListener(new ServiceCacheListener(this));
        File dir = getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is not available, so the static
        // cacheDir shared by all AudioCacheMap instances falls back to "".
        AudioCacheMap.cacheDir = dir != null ? dir.getAbsolutePath() : "";
        
        //register file downloader broadcast receiver
        if (downloaderReceiver == null) {
	        // Matches the four FileDownloader result actions; the null check on the field keeps
	        // the receiver from being registered twice.
	        IntentFilter filter = new IntentFilter("com.mivorio.dev19570.app143270.FileDownloader.broadcast.DOWNLOADED");
	        filter.addAction("com.mivorio.dev19570.app143270.FileDownloader.broadcast.DOWNLOADING");
	        filter.addAction("com.mivorio.dev19570.app143270.FileDownloader.broadcast.CANCELLED");
	        filter.addAction("com.mivorio.dev19570.app143270.FileDownloader.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            downloaderReceiver = new AudioCacheFileDownloaderReceiver(this);
	        
	        if (downloaderReceiver != null) {
	        	registerAppReceiver(downloaderReceiver, filter);
	        }
        }
        
        //register AudioCacheSaver broadcast receiver 
        if (saverReceiver == null) {
	        // Matches the saver's SAVED, CANCELLED and ERROR results.
	        IntentFilter saverFilter = new IntentFilter("com.mivorio.dev19570.app143270.AudioCacheSaver.broadcast.SAVED");
	        saverFilter.addAction("com.mivorio.dev19570.app143270.AudioCacheSaver.broadcast.CANCELLED");
	        saverFilter.addAction("com.mivorio.dev19570.app143270.AudioCacheSaver.broadcast.ERROR");
	        saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            saverReceiver = new AudioCacheSaverReceiver(this);
            
	        if (saverReceiver != null) {
	        	registerAppReceiver(saverReceiver, saverFilter);
    			// Save state starts clean only when the receiver is newly registered.
    			saving = false;
                savingFileName = "";
	        }
        }
        
        //register AudioCacheLoader broadcast receiver
        if (loaderReceiver == null) { 			
	        // Matches the loader's LOADED, CANCELLED and ERROR results.
	        IntentFilter loaderFilter = new IntentFilter("com.mivorio.dev19570.app143270.AudioCacheLoader.broadcast.LOADED");
	        loaderFilter.addAction("com.mivorio.dev19570.app143270.AudioCacheLoader.broadcast.CANCELLED");
	        loaderFilter.addAction("com.mivorio.dev19570.app143270.AudioCacheLoader.broadcast.ERROR");
	        loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            
	        if (loaderReceiver != null) {
	        	registerAppReceiver(loaderReceiver, loaderFilter);
    			loading = false;
                loadingFileName = "";
	        }
        }
	}

    
	@Override
	public void onDestroy() {

		//remove FileDownloader broadcast receiver
		if (downloaderReceiver != null) {
			// Unregistering a receiver that is not registered throws IllegalArgumentException, so
			// the field is nulled to keep it from being unregistered twice.
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		
		//remove AudioCacheSaver broadcast receiver
		if (saverReceiver != null) {
			// savingFileName is cleared before the shutdown saveCache below, so that save is not
			// dropped as a repeat of an earlier one with the same name. Its result broadcast then
			// arrives after this receiver is gone.
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
            savingFileName = "";
		}
		
		//remove AudioCacheLoader broadcast receiver
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
            loadingFileName = "";
		}
		
		//try to save cache to file when service is destroyed
        saveCache(loadedFileName);

        //remove CacheListener
        if (cache != null) {
    		// The listener is cleared after the save intent has been sent, so the map stops
    		// calling back into a destroyed service.
    		cache.setListener(null);
        }
        
        // From here on, every setter does nothing and every getter returns its default: empty
        // item, -1, NONE, "" or false.
        cache = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        
        // Each action is compared by exact string match, and an unknown action falls through to
        // the return without any effect.
        String action = intent.getAction();
        
        if (action.equals("com.mivorio.dev19570.app143270.AudioCache.action.START")) {
        	//nothing to do at the moment
        	
        } else if (action.equals("com.mivorio.dev19570.app143270.AudioCache.action.SAVE_CACHE")) {
            
            // If the extra is missing or empty, CACHE_FILENAME is used.
            String filename = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FILENAME");
            
            if (filename == null || filename.length() == 0) {
                filename = CACHE_FILENAME;
            }
            
            saveCache(filename);
            
        } else if (action.equals("com.mivorio.dev19570.app143270.AudioCache.action.LOAD_CACHE")) {
            
            // Same default rule as SAVE_CACHE.
            String filename = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FILENAME");
            
            if (filename == null || filename.length() == 0) {
                filename = CACHE_FILENAME;
            }
            
            loadCache(filename);
    
        } else if (action.equals("com.mivorio.dev19570.app143270.AudioCache.action.SET_ITEM")) {
            //setting single items is not handled here
        } else if (action.equals("com.mivorio.dev19570.app143270.AudioCache.action.DOWNLOAD")) {
            
            String fromUri = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FROM_URI");
            // overwrite defaults to false, so a download is skipped when a cached file already
            // exists.
            boolean overwrite = intent.getBooleanExtra("com.mivorio.dev19570.app143270.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev19570.app143270.extra.AUTOPLAY", false);
            
            // The boolean result is dropped here, so a failed start is not reported back to the
            // sender.
            startDownload(fromUri, overwrite, autoplay);  
            
            
        } else if (action.equals("com.mivorio.dev19570.app143270.AudioCache.action.DELETE")) {
            
            String fromUri = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FROM_URI");
            
            // The result is dropped here too.
            deleteItem(fromUri);    
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service to
        // redeliver this intent.
        return START_NOT_STICKY;
	}

    @Override
    public boolean onUnbind(Intent intent) {
        
        // Returning true asks the system to call onRebind on later binds; this class does not
        // override onRebind.
        return true;
    }
    
    @Override
	public void setListener(CacheListener listener) {
		// Only kept in the field; it is not passed on to the map.
		this.listener = listener; 
	}
    
    @Override
	public void setProgress(String uri, int progress) {
        // Each forwarding setter does nothing once cache is null after onDestroy.
        if (cache != null) { 
		    cache.setProgress(uri, progress);
        }
	}
    
    @Override
	public void updateItem(String uri, int progress, CacheStatus status) {
        if (cache != null) { 
		    cache.updateItem(uri, progress, status);
        }
	}

    @Override
	public void setStatus(String uri, CacheStatus status) {
        if (cache != null) { 
    		cache.setStatus(uri, status);
        }
	}
    
	@Override
	public void setFilePath(String uri, String toPath) {
        if (cache != null) {
	        cache.setFilePath(uri, toPath);
        }
	}

	@Override
	public void setComplete(String uri, boolean complete) {
        if (cache != null) { 
            cache.setComplete(uri, complete);
        }
	}

    @Override
	public CacheItem getItem(String uri) {
        // Each getter returns a fixed fallback when cache is null.
        return cache != null ? cache.getItem(uri) : CacheItem.empty();
	}

	@Override
	public int getProgress(String uri) {
	    // -1 marks "no cache" for callers that check progress.
	    return cache != null ? cache.getProgress(uri) : -1;
	}

    @Override
	public CacheStatus getStatus(String uri) {
        return cache != null ? cache.getStatus(uri) : CacheStatus.NONE;
	}

    @Override
	public String getFilePath(String uri) {
	    return cache != null ? cache.getFilePath(uri) : "";
	}

	@Override
	public String getFileName(String uri) {
	    return cache != null ? cache.getFileName(uri) : "";
	}

	@Override
	public String getTempPath(String uri) {
	    return cache != null ? cache.getTempPath(uri) :"";
	}

	@Override
	public String getCacheDirPath() {
	    return cache != null ? cache.getCacheDirPath() : "";
	}

    @Override
	public boolean isCached(String uri) {
        return cache != null ? cache.isCached(uri) : false;
	}

    @Override
	public boolean hasItem(String uri) {
        return cache != null ? cache.hasItem(uri) : false;
	}
    
	/**
	 * Returns true whenever the cache exists, the uri is non-empty, external storage is available
	 * and the item is cached, even if the stored path is empty and nothing is done. Otherwise it
	 * returns false. Example: a cached item whose file is gone is marked incomplete and READY at
	 * once, and true is returned.
	 */
	public boolean deleteItem(String fromUri) {
        
        boolean result = true;
            
        if (cache != null 
            && fromUri != null 
            && fromUri.length() > 0 
            && ExternalStorageChecker.isAvailable() 
            && cache.isCached(fromUri)) {
            
            String path = cache.getFilePath(fromUri);
            
            if (path != null && path.length() > 0) {
                File fileToDelete = new File(path);
                
                if (fileToDelete.exists()) {
                    // Deletion runs as a task built from a FileDeleteRequest for this service, so
                    // this method returns before the file is removed.
                    new FileDeleteTask(new FileDeleteRequest(this, fromUri, path)).execute(path);
                } else {  
                    cache.setComplete(fromUri, false);
        			cache.setStatus(fromUri, CacheStatus.READY);
                }
            }
            
        } else {
            result = false;
        }
        
        return result;
	}
	
	/**
	 * Returns true if the file is already cached or FileDownloader was started. It returns false
	 * for a null or empty uri, a null cache, or external storage that is not available.
	 */
	public boolean startDownload(String fromUri, boolean overwrite, boolean autoplay) {
        
        boolean result = true;
        
        if (cache != null && fromUri != null && fromUri.length() > 0) {  
        
            //if file already exists don't download and fire ready event
            if (!overwrite 
                && cache.isCached(fromUri)) {

                String toPath = cache.getFilePath(fromUri);
                File toFile = new File(toPath);
                
                // A cached entry whose file is missing falls through to a fresh download.
                if (toFile.exists()) {

        			// The status is set before the ALREADY_IN_CACHE broadcast, so a receiver
        			// reading the map sees READY.
        			cache.setStatus(fromUri, CacheStatus.READY);
                    
                    //TODO move broadcast code into it's own method
                    Intent result_intent = new Intent();
                    result_intent.setAction("com.mivorio.dev19570.app143270.AudioCache.broadcast.ALREADY_IN_CACHE");
                    result_intent.addCategory(Intent.CATEGORY_DEFAULT);
                    result_intent.putExtra("com.mivorio.dev19570.app143270.extra.FROM_URI", fromUri);
                    result_intent.putExtra("com.mivorio.dev19570.app143270.extra.TO_PATH", toPath);
                    result_intent.putExtra("com.mivorio.dev19570.app143270.extra.AUTOPLAY", autoplay);
                    sendBroadcast(result_intent);

                    // Returns early, so the existing file is used as it is and no download starts.
                    return result;
                }
            }
            
            if (ExternalStorageChecker.isAvailable()) {    
            	//download file
        		cache.setStatus(fromUri, CacheStatus.QUEUED);
                
                File cacheDir = new File(cache.getCacheDirPath());
                // mkdirs makes sure the cache directory exists before the downloader writes to it;
                // its boolean result is not checked.
                cacheDir.mkdirs();
        		String tempPath = cache.getTempPath(fromUri);
                
                // The stored path becomes the temp path, and TO_PATH below is read back from the
                // map, so the downloader writes where the map says.
                cache.setFilePath(fromUri, tempPath);

                Intent service_intent = new Intent(this, FileDownloader.class);
                service_intent.putExtra("com.mivorio.dev19570.app143270.extra.FROM_URI", fromUri);
                service_intent.putExtra("com.mivorio.dev19570.app143270.extra.TO_PATH", cache.getFilePath(fromUri));
                service_intent.putExtra("com.mivorio.dev19570.app143270.extra.ACCEPT_HEADER", "audio/*");
                service_intent.putExtra("com.mivorio.dev19570.app143270.extra.AUTOPLAY", autoplay);
                // The downloader always gets false here. The caller's overwrite flag only decides
                // whether the cached-file check above is skipped.
                service_intent.putExtra("com.mivorio.dev19570.app143270.extra.OVERWRITE", false);
                
                ArrayList<String> badTypes = new ArrayList<String>();
                // text/html is refused, for example a web page served at the audio URL instead of
                // a sound file.
                badTypes.add("text/html");
                
                service_intent.putStringArrayListExtra("com.mivorio.dev19570.app143270.extra.UNACCEPTABLE_MIME_TYPES", badTypes);
                startService(service_intent);  
                
            } else {
                result = false;
            }
            
        } else {
            result = false;
        }     
        
        return result;   
	}
    
	/**
	 * Only an item in DOWNLOADING sends a CANCEL intent to FileDownloader; items in QUEUED or any
	 * other status are left unchanged.
	 */
	public void cancelDownload(String fromUri) {
        if (cache != null && fromUri != null && fromUri.length() > 0) {

            CacheStatus status = cache.getStatus(fromUri);
            
    		if (status == CacheStatus.QUEUED) {
    			//queued items are left as they are
    			
    		} else if (status == CacheStatus.DOWNLOADING) {
    	        Intent serviceIntent = new Intent("com.mivorio.dev19570.app143270.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
    			serviceIntent.putExtra("com.mivorio.dev19570.app143270.extra.FROM_URI", fromUri);
    			startService(serviceIntent);
    		}
        }
	}

    void saveCache(String filename) {

        // Skips empty names, a null cache and a name equal to savingFileName. Example: calling
        // saveCache("a.dat") twice in a row starts only one save.
        if (filename != null && filename.length() > 0 && cache != null && !filename.equals(savingFileName)) {
            
            Intent service_intent = new Intent(this, AudioCacheSaver.class);
            // The cast requires the map to be an AudioCacheMap and picks the putExtra overload for
            // that type.
            service_intent.putExtra("com.mivorio.dev19570.app143270.extra.AUDIO_CACHE", (AudioCacheMap)cache);
            service_intent.putExtra("com.mivorio.dev19570.app143270.extra.FILENAME", filename);
            
			// The flags are set before startService, so a repeat call during the save is filtered
			// by the check above.
			saving = true;
            savingFileName = filename;
            startService(service_intent);  
        }
        
    }
    
    void loadCache(String filename) {

        // Uses the same guard as saveCache, keyed on loadingFileName.
        if (filename != null && filename.length() > 0 && cache != null && !filename.equals(loadingFileName)) {        
            
            Intent service_intent = new Intent(this, AudioCacheLoader.class);
            service_intent.putExtra("com.mivorio.dev19570.app143270.extra.FILENAME", filename);
            
			loading = true;
            loadingFileName = filename;
            startService(service_intent);
            
            // Once its load has been requested, the pending name no longer needs to wait.
            if (filename.equals(pendingFileName)) pendingFileName = "";
        }
    }
    
    /**
     * With nothing loaded, the file is loaded at once. With a different file loaded, the new name
     * is stored as pending and the current file is saved; the load is not started here. Selecting
     * the already loaded file clears any pending name. Example: loaded "a", select "b" gives
     * pendingFileName "b" and saveCache("a").
     */
    public void selectFile(String filename) {
        
        boolean startLoad = false;
        
        if (filename != null && filename.length() > 0) {
            
            if (loadedFileName == null || loadedFileName.length() == 0) startLoad = true;
        
        	//if a filename is already loaded only change it
            //if it is different to the already loaded file
            if (!startLoad) {
                if (!filename.equals(loadedFileName)) {
                
                    pendingFileName = filename;
                    saveCache(loadedFileName);
                } else {
                    pendingFileName = "";
                }
            } else {
                loadCache(filename);
            }
        }
    }

    /**
     * Each broadcast helper builds an intent with the default category and sends it with
     * sendBroadcast, so any registered receiver that matches the action gets it.
     */
    void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
        Intent result_intent = new Intent();
        result_intent.setAction("com.mivorio.dev19570.app143270.AudioCache.broadcast.DOWNLOADED");
        result_intent.addCategory(Intent.CATEGORY_DEFAULT);
        result_intent.putExtra("com.mivorio.dev19570.app143270.extra.FROM_URI", fromUri);
        result_intent.putExtra("com.mivorio.dev19570.app143270.extra.TO_PATH", toPath);
        result_intent.putExtra("com.mivorio.dev19570.app143270.extra.AUTOPLAY", autoplay);
        sendBroadcast(result_intent);
    }
	/**
	 * Carries no AUTOPLAY extra, unlike the downloaded broadcast.
	 */
	void broadcastDownloading(String fromUri, String toPath) {
        Intent result_intent = new Intent();
        result_intent.setAction("com.mivorio.dev19570.app143270.AudioCache.broadcast.DOWNLOADING");
        result_intent.addCategory(Intent.CATEGORY_DEFAULT);
        result_intent.putExtra("com.mivorio.dev19570.app143270.extra.FROM_URI", fromUri);
        result_intent.putExtra("com.mivorio.dev19570.app143270.extra.TO_PATH", toPath);
        sendBroadcast(result_intent);
    }
	/**
	 * The deleted path travels in the TO_PATH extra.
	 */
	void broadcastDeleted(String fromUri, String path) {
        Intent result_intent = new Intent();
        result_intent.setAction("com.mivorio.dev19570.app143270.AudioCache.broadcast.DELETED");
        result_intent.addCategory(Intent.CATEGORY_DEFAULT);
        result_intent.putExtra("com.mivorio.dev19570.app143270.extra.FROM_URI", fromUri);
        result_intent.putExtra("com.mivorio.dev19570.app143270.extra.TO_PATH", path);
        sendBroadcast(result_intent);
    }
    /**
     * fileName goes into both FILE and FROM_URI, so receivers can read it under either key.
     */
    void broadcastErrorMessage(String fileName, String message) {
        Intent result_intent = new Intent();
        result_intent.setAction("com.mivorio.dev19570.app143270.AudioCache.broadcast.ERROR");
        result_intent.addCategory(Intent.CATEGORY_DEFAULT);
        result_intent.putExtra("com.mivorio.dev19570.app143270.extra.ERROR_MESSAGE", message);
        result_intent.putExtra("com.mivorio.dev19570.app143270.extra.FILE", fileName);
        result_intent.putExtra("com.mivorio.dev19570.app143270.extra.FROM_URI", fileName);
        sendBroadcast(result_intent);
    }
    /**
     * Same ERROR action, with no message extra.
     */
    void broadcastErrorFile(String filename) {
        Intent result_intent = new Intent();
        result_intent.setAction("com.mivorio.dev19570.app143270.AudioCache.broadcast.ERROR");
        result_intent.addCategory(Intent.CATEGORY_DEFAULT);
        result_intent.putExtra("com.mivorio.dev19570.app143270.extra.FILE", filename);
        sendBroadcast(result_intent);
    }
    /**
     * Sends FILE as "" so that receivers reading that extra do not get null.
     */
    void broadcastError() {
        Intent result_intent = new Intent();
        result_intent.setAction("com.mivorio.dev19570.app143270.AudioCache.broadcast.ERROR");
        result_intent.addCategory(Intent.CATEGORY_DEFAULT);
        result_intent.putExtra("com.mivorio.dev19570.app143270.extra.FILE", "");
        sendBroadcast(result_intent);
    }
    /**
     * The status is sent as its enum name, so receivers can rebuild it with CacheStatus.valueOf.
     */
    void broadcastStatusChange(String fileName, CacheStatus status) {
        Intent result_intent = new Intent();
        result_intent.setAction("com.mivorio.dev19570.app143270.AudioCache.broadcast.STATUS_CHANGE");
        result_intent.addCategory(Intent.CATEGORY_DEFAULT);
        result_intent.putExtra("com.mivorio.dev19570.app143270.extra.STATUS", status.name());
        result_intent.putExtra("com.mivorio.dev19570.app143270.extra.FILE", fileName);
        sendBroadcast(result_intent);
    }
    
    /**
     * Reports the file name that was saved.
     */
    void broadcastSaved(String filename) {
        Intent result_intent = new Intent();
        result_intent.setAction("com.mivorio.dev19570.app143270.AudioCache.broadcast.SAVED");
        result_intent.addCategory(Intent.CATEGORY_DEFAULT);
        result_intent.putExtra("com.mivorio.dev19570.app143270.extra.FILENAME", filename);
        sendBroadcast(result_intent);
    }
    
    /**
     * Reports the file name that was loaded.
     */
    void broadcastLoaded(String filename) {
        Intent result_intent = new Intent();
        result_intent.setAction("com.mivorio.dev19570.app143270.AudioCache.broadcast.LOADED");
        result_intent.addCategory(Intent.CATEGORY_DEFAULT);
        result_intent.putExtra("com.mivorio.dev19570.app143270.extra.FILENAME", filename);
        sendBroadcast(result_intent);
    }
    
    /**
     * Reports the file name whose operation was cancelled.
     */
    void broadcastCancelled(String filename) {
        Intent result_intent = new Intent();
        result_intent.setAction("com.mivorio.dev19570.app143270.AudioCache.broadcast.CANCELLED");
        result_intent.addCategory(Intent.CATEGORY_DEFAULT);
        result_intent.putExtra("com.mivorio.dev19570.app143270.extra.FILENAME", filename);
        sendBroadcast(result_intent);
    }
}
