/*
 * Runs on the IntentService worker thread and reads the index with DataInputStream in exactly the
 * order AudioCacheSaver writes it, so the two classes must change together. The reply always
 * carries FILENAME, which lets the receiver match it to the load it started.
 */
package com.mivorio.dev19570.app143270;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache index file FILENAME written by AudioCacheSaver and replies LOADED with a fresh
 * AudioCacheMap (empty when the file does not exist yet), or ERROR. Statuses of downloads and
 * playback that cannot still be running are reset.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.mivorio.dev19570.app143270.extra.FILENAME");
		AudioCacheMap cache = new AudioCacheMap();
		Intent reply = new Intent("com.mivorio.dev19570.app143270.AudioCacheLoader.broadcast.LOADED");
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
			try {
				// A version mismatch throws IOException, so the reply is ERROR rather than a guess
				// at the layout.
				if (in.readInt() != AudioCacheSaver.VERSION) throw new IOException("Unknown cache index version");
				for (int count = in.readInt(); count > 0; count--) {
					String key = in.readUTF();
					CacheItemBuilder b = new CacheItemBuilder();
					b.position = in.readInt();
					// An unknown status name makes valueOf throw IllegalArgumentException, which
					// the catch below turns into ERROR.
					b.status = CacheStatus.valueOf(in.readUTF());
					b.complete = in.readBoolean();
					b.filePath = in.readUTF();
					// QUEUED and DOWNLOADING become READY. An item saved as PLAYING loads as
					// DOWNLOADED when complete is true and as READY when it is false. Every other
					// status is kept as saved.
					switch (b.status) {
					case QUEUED:
					case DOWNLOADING:
						b.status = CacheStatus.READY;
						break;
					case PLAYING:
					case PAUSED:
					case STREAMING:
						b.status = b.complete ? CacheStatus.DOWNLOADED : CacheStatus.READY;
					}
					cache.items.put(key, b.build());
				}
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			// Nothing saved yet: an empty index.
		} catch (IOException | IllegalArgumentException e) {
			e.printStackTrace();
			reply.setAction("com.mivorio.dev19570.app143270.AudioCacheLoader.broadcast.ERROR");
			// A null cache leaves AUDIO_CACHE off the reply, and any items read before the failure
			// are dropped.
			cache = null;
		}
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra("com.mivorio.dev19570.app143270.extra.FILENAME", filename);
		if (cache != null) reply.putExtra("com.mivorio.dev19570.app143270.extra.AUDIO_CACHE", cache);
		sendBroadcast(reply);
	}
}
