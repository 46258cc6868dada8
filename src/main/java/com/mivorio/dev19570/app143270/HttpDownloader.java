/*
 * Wraps HttpURLConnection for file downloads. openConnection sends the GET and follows redirects
 * by hand. hasUnacceptableContentType lets a caller reject a response by its MIME type.
 * downloadToFile copies the body into a file while reporting to a DownloadTask. downloadToFile
 * takes the connection that openConnection returned, checks its status again and disconnects it on
 * every path.
 */
package com.mivorio.dev19570.app143270;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * HTTP GET helpers for FileDownloader.
 */
final class HttpDownloader {
	private static final int MAX_REDIRECTS = 5;

	/**
	 * Opens a GET request and returns the connection once its response has arrived. Redirects are
	 * followed here because HttpURLConnection does not follow them between http and https.
	 */
	static HttpURLConnection openConnection(String url, String accept, String userAgent, int connectMs, int readMs) throws IOException {
		URL target = new URL(url);
		for (int redirects = 0; ; redirects++) {
			HttpURLConnection conn = (HttpURLConnection) target.openConnection();
			conn.setInstanceFollowRedirects(false);
			conn.setConnectTimeout(connectMs);
			conn.setReadTimeout(readMs);
			if (accept != null) conn.setRequestProperty("Accept", accept);
			if (userAgent != null) conn.setRequestProperty("User-Agent", userAgent);
			int code = conn.getResponseCode();
			String location = conn.getHeaderField("Location");
			// The loop stops on any non-3xx code, on a 3xx without Location, or after
			// MAX_REDIRECTS hops. In the last two cases the 3xx connection itself is returned, and
			// downloadToFile then throws because the code is not 2xx.
			if (code < 300 || code > 399 || location == null || redirects == MAX_REDIRECTS) return conn;
			conn.disconnect();
			// A relative Location is resolved against the current target, so a path-only redirect
			// keeps the host and scheme.
			target = new URL(target, location);
		}
	}

	/** True when the response's MIME type, without parameters, is one of the given types. */
	static boolean hasUnacceptableContentType(HttpURLConnection conn, Collection<String> types) {
		String type = conn.getContentType();
		// A response with no Content-Type header counts as acceptable.
		if (type == null) return false;
		// Parameters after the first semicolon are dropped before a case-insensitive comparison,
		// so "text/html; charset=UTF-8" is compared as "text/html".
		type = type.split(";")[0].trim();
		for (String bad : types) {
			if (type.equalsIgnoreCase(bad)) return true;
		}
		return false;
	}

	/**
	 * Streams the response body to file, reporting progress to task (total 0 when the length is
	 * unknown). A non-2xx answer throws. On cancel or error the partial file is deleted; a cancel
	 * returns normally.
	 */
	static void downloadToFile(HttpURLConnection conn, File file, DownloadTask task) throws IOException {
		try {
			int code = conn.getResponseCode();
			if (code / 100 != 2) throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
			// getContentLength gives -1 when the length is unknown, and max clamps that to 0.
			long total = Math.max(0, conn.getContentLength());
			// Missing parent directories are created before the file is opened.
			file.getParentFile().mkdirs();
			boolean complete = false;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[16384];
				long bytes = 0;
				int count;
				// Cancellation is checked before each read, so a cancel takes effect at the next
				// loop turn. Progress is reported after every write with the running byte total.
				while (!task.cancelled && (count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					bytes += count;
					task.onProgress(bytes, total);
				}
				// complete is set only when the loop ends normally. An exception from read or
				// write leaves it false, so the finally block deletes the partial file before the
				// exception propagates.
				complete = !task.cancelled;
			} finally {
				in.close();
				out.close();
				if (!complete) file.delete();
			}
		} finally {
			// This runs even when the status check throws, so every path releases the connection.
			conn.disconnect();
		}
	}
}
