/*
 * Updates a Podcast2151_Episode screen from the downloader's PROGRESS, CANCELLED and ERROR
 * broadcasts. Each branch sets the screen's status or status text, then shows, fills or hides the
 * progress bar, then calls activity.refreshMenu(). The progress bar is looked up on first need and
 * kept in activity.downloadProgress, so all three branches share one lookup.
 */
package com.mivorio.dev19570.app143270;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Handles download progress, cancel and error broadcasts from the file downloader. Only broadcasts
 * whose FROM_URI matches the displayed file change the UI.
 */
public class EpisodeFileDownloaderReceiver extends BroadcastReceiver {

	/**
	 * The screen whose status text, progress bar and menu this receiver updates; it is held
	 * strongly.
	 */
	final Podcast2151_Episode activity;

	/**
	 * @param activity new value of this.activity
	 */
	public EpisodeFileDownloaderReceiver(Podcast2151_Episode activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null or unknown action matches none of the branches, so the broadcast is ignored.
		String action = intent.getAction();
		
		// Download in progress
        if ("com.mivorio.dev19570.app143270.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FROM_URI");
			// A missing or empty FROM_URI is dropped before the comparison, so such a broadcast
			// never touches the screen.
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(activity.getCurrentFile())) {
		    		// Missing byte extras read as 0, which sends the broadcast to the size-unknown
		    		// text below.
		    		long bytes = intent.getLongExtra("com.mivorio.dev19570.app143270.extra.PROGRESS_BYTES", 0);
		    		long totalBytes = intent.getLongExtra("com.mivorio.dev19570.app143270.extra.TOTAL_BYTES", 0);
		    		// A total of 0 means the size is unknown. The text then shows only the bytes
		    		// received so far, and the progress bar is left as it was.
		    		if (totalBytes > 0) {
		    			activity.setStatusText(FormatUtils.formatBytesProgress(context, bytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
		    			// Byte counts arrive as long but ProgressBar takes int, so both are
		    			// narrowed through FormatUtils.checkedToInt.
		    			int progress = FormatUtils.checkedToInt(bytes);
		    			int max = FormatUtils.checkedToInt(totalBytes);
						// findViewById returns null when the layout has no download_progress view.
						// The bar updates are then skipped, and the lookup is tried again on the
						// next broadcast.
						if (activity.downloadProgress == null) {
							activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
						}
						if (activity.downloadProgress != null) {
			    			activity.downloadProgress.setMax(max);
			    			activity.downloadProgress.setProgress(progress);
							// Hides the bar once the download is complete. For example, 5242880 of
							// 5242880 bytes gives GONE, and 1000 of 5242880 gives VISIBLE.
							activity.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
						}
		    		} else {
		    			// For example, 1000 bytes with a total of 0 fills the
		    			// downloading_x_bytesize text with only the received size.
		    			activity.setStatusText(FormatUtils.formatBytes(context, bytes, context.getString(R.string.downloading_x_bytesize)));
		    		}
		    		// Runs on every progress broadcast. refreshMenu only invalidates the options
		    		// menu when an item's visibility actually changes.
		    		activity.refreshMenu();
				}
			}
        } else if ("com.mivorio.dev19570.app143270.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(activity.getCurrentFile())) {
	    			// A cancelled download clears the progress bar as well as setting the status,
	    			// so a stale bar is not left on screen.
	    			activity.setStatus(CacheStatus.CANCELLED);
					// This is the same lazy lookup as in the progress branch. It may be the first
					// lookup when no progress broadcast came before the cancel.
					if (activity.downloadProgress == null) {
						activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
					}
					if (activity.downloadProgress != null) {
						activity.downloadProgress.setVisibility(View.GONE);
					}
					activity.refreshMenu();
				}
			}
		} else if ("com.mivorio.dev19570.app143270.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(activity.getCurrentFile())) {
		    		// A non-empty ERROR_MESSAGE is shown inside the error_message text. A missing
		    		// or empty one falls back to the generic ERROR status.
		    		String message = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.ERROR_MESSAGE");
		    		if (message != null && message.length() > 0) {
		    			activity.setStatusText(context.getString(R.string.error_message, message));
		    		} else {
		    			activity.setStatus(CacheStatus.ERROR);
		    		}
					if (activity.downloadProgress == null) {
						activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
					}
					if (activity.downloadProgress != null) {
						activity.downloadProgress.setVisibility(View.GONE);
					}
					activity.refreshMenu();
				}
			}
		}
	}
}
