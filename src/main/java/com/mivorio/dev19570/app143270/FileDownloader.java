/*
 * Runs downloads in the background. onStartCommand runs on the main thread and acts on CANCEL
 * requests at once, while onHandleIntent takes the other requests one at a time on a worker thread
 * and passes them to downloadFile. The volatile cancelled flag, currentUrl and activeDownload are
 * shared between those threads, and activeDownload is handed to HttpDownloader with the transfer.
 * downloadFile holds a Wi-Fi lock while HttpDownloader writes the file. Outcomes go out as
 * DOWNLOADING, ERROR, CANCELLED and DOWNLOADED broadcasts, plus PROGRESS through
 * broadcastProgress.
 */
package com.mivorio.dev19570.app143270;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService
{
	/**
	 * Replaced with a fresh task for each download. onDestroy and onStartCommand set its cancelled
	 * field from the main thread.
	 */
	volatile DownloadTask activeDownload;
	private volatile boolean cancelled;
	private volatile String currentUrl;
	
	
	public FileDownloader() {
		super("FileDownloader");
	}


	/* Downloads the specified file. */
	private File downloadFile(String fromUrl, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite) {
		// Returns null when either argument is null, or when an IOException occurs, after an ERROR
		// broadcast. A directory path whose file name cannot be guessed throws
		// IllegalArgumentException instead, which is not caught here.
		File result = null;
		if (fromUrl == null || toPath == null) return result;

		File destinationFile = new File(toPath);
			
		// If the destination is a directory, put a file named after the download inside it.
		if (destinationFile.isDirectory()) {
			// The name is guessed from the URL alone, since no content disposition or MIME type is
			// passed.
			String filename = URLUtil.guessFileName(fromUrl, null, null);
			if (filename == null) { throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename)); }
			destinationFile = new File(destinationFile, filename);
		}

		// If we have already downloaded this, just return it.
		if (!overwrite && destinationFile.exists()) {
			// An existing file counts as done with no network access and no DOWNLOADING broadcast.
			return destinationFile;
		}

		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
		
		boolean success = false;
		try
		{
			// Acquire the wifi lock so we don't lose our connection.
			if (wifiLock != null) {
				// Not reference-counted, so one release frees the lock however many acquires
				// happened.
				wifiLock.setReferenceCounted(false);

				try {
					wifiLock.acquire();
				}
				catch (UnsupportedOperationException ex) {
					// A device that refuses the lock does not stop the download.
					ex.printStackTrace();
				}
			}
			
			// Send a broadcast to indicate that we are starting a download.
			String path = destinationFile.getAbsolutePath();
			Intent intent = new Intent();
			intent.setAction("com.mivorio.dev19570.app143270.FileDownloader.broadcast.DOWNLOADING");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.mivorio.dev19570.app143270.extra.FROM_URI", fromUrl);
			intent.putExtra("com.mivorio.dev19570.app143270.extra.TO_PATH", path);
			sendBroadcast(intent);

			// Download the file!
			activeDownload = new DownloadTask(this, fromUrl);
            if (fromUrl == null) throw new IllegalArgumentException ("spec cannot be null");
			HttpURLConnection conn = HttpDownloader.openConnection(fromUrl, acceptHeader, null, 30000, 60000);
            if (conn != null)
            {
                // A rejected content type is raised as a missing file, so it ends in the
                // IOException handler with an ERROR broadcast.
                if (unacceptableMimeTypes != null && HttpDownloader.hasUnacceptableContentType(conn, unacceptableMimeTypes)) {
                    conn.disconnect();
                    throw new FileNotFoundException("Unacceptable content-type.");
                }
                HttpDownloader.downloadToFile(conn, destinationFile, activeDownload);
            }
            success = true;
		}
		catch (IOException e) {
			e.printStackTrace();
			broadcastError(fromUrl, e.getMessage());
		}
		finally {
			// Release the lock!
			if (wifiLock != null && wifiLock.isHeld()) {
				wifiLock.release();
			}
		}
		
		if (success) result = destinationFile;
		return result;
	}


	/* Broadcasts a cancellation message to let the host see what we've done. */
	private void broadcastCancelled(String uri) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev19570.app143270.FileDownloader.broadcast.CANCELLED");
		intent.putExtra("com.mivorio.dev19570.app143270.extra.FROM_URI", uri);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}

	
	/* Broadcasts a failure message to let the host see what we've done. */
	private void broadcastError(String uri, String errorMessage) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev19570.app143270.FileDownloader.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev19570.app143270.extra.FROM_URI", uri);
		intent.putExtra("com.mivorio.dev19570.app143270.extra.ERROR_MESSAGE", errorMessage);
		sendBroadcast(intent);
	}


	/* Broadcasts an update on the progress of the download. */
	final void broadcastProgress(String uri, long progressBytes, long totalBytes) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev19570.app143270.FileDownloader.broadcast.PROGRESS");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev19570.app143270.extra.FROM_URI", uri);
		intent.putExtra("com.mivorio.dev19570.app143270.extra.PROGRESS_BYTES", progressBytes);
		intent.putExtra("com.mivorio.dev19570.app143270.extra.TOTAL_BYTES", totalBytes);
		sendBroadcast(intent);
	}

	
	@Override
	public void onDestroy() {
		// Both flags are set so a download still running on the worker thread sees the service
		// going away.
		cancelled = true;
		if (activeDownload != null) activeDownload.cancelled = true;
		super.onDestroy();
	}

	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		// CANCEL requests are queued too; they were handled in onStartCommand.
		if ("com.mivorio.dev19570.app143270.FileDownloader.action.CANCEL".equals(intent.getAction())) return;
		// Reset for each request, so a cancel aimed at one download does not carry over to the
		// next queued one.
		cancelled = false;
		currentUrl = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FROM_URI");
		String toPath = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.TO_PATH");
		String acceptHeader = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.ACCEPT_HEADER");
		ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev19570.app143270.extra.UNACCEPTABLE_MIME_TYPES");
		// Overwrite defaults to true, so an existing file is fetched again unless the sender says
		// otherwise.
		boolean overwrite = intent.getBooleanExtra("com.mivorio.dev19570.app143270.extra.OVERWRITE", true);

		if (currentUrl == null || toPath == null) {
			// currentUrl may itself be null in this broadcast.
			broadcastError(currentUrl, getString(R.string.error_invalid_parameters));
			return;
		}

		File file = downloadFile(currentUrl, toPath, acceptHeader, unacceptableMimeTypes, overwrite);
		
		// Cancellation is checked before the result, so a file returned by a cancelled transfer is
		// not reported as downloaded. A null file without cancellation has already produced an
		// ERROR broadcast inside downloadFile.
		if (cancelled) {
			broadcastCancelled(currentUrl);
		}
		else if (file != null){
			// Autoplay is only passed through to receivers of DOWNLOADED.
			boolean autoplay = intent.getBooleanExtra("com.mivorio.dev19570.app143270.extra.AUTOPLAY", false);
			String uri = currentUrl;
			String path = file.getAbsolutePath();
			
			// Send a broadcast for success.
			Intent localIntent = new Intent();
			localIntent.setAction("com.mivorio.dev19570.app143270.FileDownloader.broadcast.DOWNLOADED");
			localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			localIntent.putExtra("com.mivorio.dev19570.app143270.extra.FROM_URI", uri);
			localIntent.putExtra("com.mivorio.dev19570.app143270.extra.TO_PATH", path);
			localIntent.putExtra("com.mivorio.dev19570.app143270.extra.AUTOPLAY", autoplay);
			sendBroadcast(localIntent);
		}
	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.equals("com.mivorio.dev19570.app143270.FileDownloader.action.CANCEL")) {
				String url = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FROM_URI");
				// && binds tighter than ||, so a null URL cancels whatever is current, a matching
				// URL cancels that download, and an empty or different URL does nothing. With
				// currentUrl "a", the extras null, "a" and "b" give cancel, cancel and ignore.
				if (url == null || url.length() > 0 && url.equals(currentUrl)) {
					cancelled = true;
					if (activeDownload != null) activeDownload.cancelled = true;
					broadcastCancelled(currentUrl);
				}
			}
		}
		// The base class still queues every intent, CANCEL included, which is why onHandleIntent
		// returns early for those.
		return super.onStartCommand(intent, flags, startId);
	}
}
