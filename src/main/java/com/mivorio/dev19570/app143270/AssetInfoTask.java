/*
 * Reads title, artist, album, year, duration and genre from an asset file descriptor on a
 * background thread, and hands the resulting MediaInfo to a listener on the main thread.
 * doInBackground delegates to extractInfo. onPostExecute delivers the result only if the task was
 * not cancelled and a listener is set. onCancelled drops the listener, so no later delivery
 * reaches it.
 */
package com.mivorio.dev19570.app143270;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class AssetInfoTask extends AsyncTask<AssetFileDescriptor, Void, MediaInfo> implements CancelableTask 
{

	private MetadataListener listener;
	
	public AssetInfoTask(MetadataListener listener) 
	{
		this.listener = listener;
	}
	
	/**
	 * Only the first descriptor is used, read within its start offset and length. A null first
	 * descriptor, or an IllegalArgumentException or other RuntimeException while reading, yields
	 * MediaInfo.empty().
	 */
	private static final MediaInfo extractInfo(AssetFileDescriptor...assets) 
	{
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
    	if ( (assets[0]) != null) 
    	{
    		try {
    			AssetFileDescriptor assetFd = assets[0];
	    		mmr.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(), assetFd.getLength());
	    		// The artist falls back to the album artist when the artist key is absent. Year
	    		// and duration are passed on as the retriever's raw strings.
	    		return new MetadataBuilder()
	    				.setTitle(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
						.artist(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
						.album(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
	    				.setYear(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
	    				.duration(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
	    				.genre(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
	    				.build(); 
					
    		} catch (IllegalArgumentException ex) {
    			ex.printStackTrace();
    		} catch (RuntimeException ex) {
    			ex.printStackTrace();
    		} finally {
    			// Once a read has been attempted, the finally block releases the retriever,
    			// whether the attempt returned or failed.
    			try { mmr.release(); } catch (java.io.IOException e) { }
    		}
    	}
    return MediaInfo.empty();
	}
	
	@Override
	protected final MediaInfo doInBackground(AssetFileDescriptor... assets) 
	{
		return extractInfo(assets);
	}

	@Override
	protected final void onCancelled()
	{
		listener = null;
	}

	@Override
	protected final void onPostExecute(MediaInfo metadata)
	{
		if (!isCancelled()) 
		{
			if (listener != null) 
			{
				listener.onMetadata(metadata);
			}
		}
	}
	
 
}
