/*
 * Throttles progress reports for one download before they reach FileDownloader.broadcastProgress.
 */
package com.mivorio.dev19570.app143270;

/**
 * One running download: its cancel flag (set from the main thread) and its progress reports,
 * passed to the downloader at most about twice a second or once per percent.
 */
final class DownloadTask {
	final FileDownloader downloader;
	final String url;
	volatile boolean cancelled;
	private long lastTime;
	private long lastBytes;

	DownloadTask(FileDownloader downloader, String url) {
		this.downloader = downloader;
		this.url = url;
	}

	void onProgress(long bytes, long total) {
		long now = System.currentTimeMillis();
		// Example: with total 10,000,000 a report goes out every 100,000 bytes or 500 ms,
		// whichever comes first, and always when bytes equals total; with total 0 or less only
		// time counts.
		if (bytes == total || now - lastTime >= 500 || total > 0 && (bytes - lastBytes) * 100 >= total) {
			lastTime = now;
			lastBytes = bytes;
			downloader.broadcastProgress(url, bytes, total);
		}
	}
}
