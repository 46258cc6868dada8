/*
 * IntentService counterpart of AudioCacheLoader. It takes a parcelled AudioCacheMap from the
 * intent and writes its items on the worker thread. The field order here is the format the loader
 * reads back, so both must change together, and VERSION must change when they do.
 */
package com.mivorio.dev19570.app143270;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Writes the cache index (AUDIO_CACHE) to the private file FILENAME: a version, a count, then per
 * item its URI, position, status name, complete flag and file path. Replies SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService {
	static final int VERSION = 1;

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FILENAME");
		AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev19570.app143270.extra.AUDIO_CACHE");
		// Starts as ERROR, so a missing filename, a missing map or an IOException all reply ERROR.
		// The reply's action name is built from this word.
		String result = "ERROR";
		if (filename != null && cache != null) {
			try {
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)));
				try {
					out.writeInt(VERSION);
					out.writeInt(cache.items.size());
					for (Map.Entry<String, CacheItem> entry : cache.items.entrySet()) {
						CacheItem item = entry.getValue();
						out.writeUTF(entry.getKey());
						out.writeInt(item.position);
						out.writeUTF(item.status.name());
						out.writeBoolean(item.complete);
						out.writeUTF(item.filePath);
					}
				} finally {
					// Closing in finally flushes the buffered stream. A failure there also reaches
					// the catch and reports ERROR.
					out.close();
				}
				result = "SAVED";
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Intent reply = new Intent("com.mivorio.dev19570.app143270.AudioCacheSaver.broadcast." + result);
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra("com.mivorio.dev19570.app143270.extra.FILENAME", filename);
		sendBroadcast(reply);
	}
}
