/*
 * Turns a download started in the activity's web page into a DownloadManager request: images go to
 * the public Pictures directory and other files to Downloads, named from the URL,
 * Content-Disposition and MIME type. The id returned by enqueue is passed with the image flag to
 * PhotoWallpaperReceiver.saveEnqueueInfo.
 */
package com.mivorio.dev19570.app143270;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

/**
 * Queues a file the Facebook14050 page starts downloading with DownloadManager and records the
 * download for PhotoWallpaperReceiver, which offers "Set as" for an image when it completes.
 */
final class DownloadHandler implements DownloadListener {
	private final Facebook14050 activity;

	DownloadHandler(Facebook14050 activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// A null MIME type counts as not an image, so such files go to Downloads.
		boolean image = mimetype != null && mimetype.startsWith("image/");
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
				.setMimeType(mimetype)
				.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
				.setDestinationInExternalPublicDir(image ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_DOWNLOADS,
						URLUtil.guessFileName(url, contentDisposition, mimetype));
		DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		PhotoWallpaperReceiver.saveEnqueueInfo(activity, manager.enqueue(request), image);
	}
}
