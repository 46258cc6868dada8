/*
 * Runs playlist jobs on the IntentService's single worker thread: loading a saved playlist from
 * private storage with an age check, building a full playlist from string-array resources, and
 * writing a playlist to a private file. Each outcome is announced by a broadcast carrying the
 * playlist, filename, id or status name. Every step writes its status both to a field and to a
 * shared preferences file, so the static helpers at the end can read progress from any component
 * holding a context. A cancel request is handled on the main thread in onStartCommand by setting a
 * flag and cancelling the current serializer and builder, which the worker checks after each
 * stage.
 */
package com.mivorio.dev19570.app143270;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService for managing playlist operations.
 * <p>
 * Handle playlist load, expand and save off the UI thread.
 */
public class Podcast2151_PlaylistManager extends IntentService {
	// Log tag
	private static final String TAG = "PlaylistManager";


	/**
	 * Actions accepted by onHandleIntent; CANCEL only has an effect through onStartCommand.
	 */
	public static final String ACTION_LOAD 	= "com.mivorio.dev19570.app143270.Podcast2151.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev19570.app143270.Podcast2151.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE 	= "com.mivorio.dev19570.app143270.Podcast2151.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev19570.app143270.Podcast2151.PlaylistManager.action.CANCEL";

	/**
	 * Result actions, each sent with sendBroadcast and CATEGORY_DEFAULT; ERROR and NOT_LOADED also
	 * carry the status name in EXTRA_STATUS.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED		= "com.mivorio.dev19570.app143270.Podcast2151.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED		= "com.mivorio.dev19570.app143270.Podcast2151.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED			= "com.mivorio.dev19570.app143270.Podcast2151.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED	= "com.mivorio.dev19570.app143270.Podcast2151.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR					= "com.mivorio.dev19570.app143270.Podcast2151.PlaylistManager.broadcast.ERROR";

	/**
	 * The four RES_ID extras are string-array resource ids read with a default of 0, and MAX_AGE
	 * defaults to one day when absent.
	 */
	public static final String EXTRA_PLAYLIST 					= "com.mivorio.dev19570.app143270.PlaylistManager.extra.PLAYLIST";
	public static final String EXTRA_PLAYLIST_ID 				= "com.mivorio.dev19570.app143270.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID 				= "com.mivorio.dev19570.app143270.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID 				= "com.mivorio.dev19570.app143270.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID 		= "com.mivorio.dev19570.app143270.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID 		= "com.mivorio.dev19570.app143270.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_FILENAME	 				= "com.mivorio.dev19570.app143270.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS 			= "com.mivorio.dev19570.app143270.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING 		= "com.mivorio.dev19570.app143270.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS		 				= "com.mivorio.dev19570.app143270.PlaylistManager.extra.STATUS";

	/**
	 * Preferences file holding the last status under PREF_KEY_STATUS, written by setStatus and
	 * read by getStatus.
	 */
	public static final String PREFS_NAME = "com.mivorio.dev19570.app143270.Podcast2151.PlaylistManager";

	public static final String PREF_KEY_STATUS = "STATUS";


	// Volatile because these are accessed from both the main thread and the worker thread.
	private volatile boolean mCancelled;
	/**
	 * Replaced at the start of each load, expand or save, so onStartCommand on the main thread can
	 * cancel whichever one is current.
	 */
	private volatile PlaylistBuilder mPlaylistBuilder;
	private volatile PlaylistSerializer mPlaylistSerializer;
    /**
     * In-memory copy of the last status; onDestroy and the error and not-loaded broadcasts read
     * it.
     */
    private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;


/*--------------------------------------------------------------------------------------------------------------------*
 * CONSTRUCTORS
 *--------------------------------------------------------------------------------------------------------------------*/

	public Podcast2151_PlaylistManager() {
		// Intents are handled one at a time on this worker thread, in arrival order.
		super("Podcast2151_PlaylistManager");
	}


/*--------------------------------------------------------------------------------------------------------------------*
 * ANDROID OVERRIDES
 *--------------------------------------------------------------------------------------------------------------------*/

	@Override
	public void onCreate() {
		super.onCreate();
	}


	/**
	 * The IntentService calls this method after all work is done
	 */
	@Override
	public void onDestroy() {
		// When the service stops, an unfinished serializer is marked cancelled unless the last
		// status is SAVING, so a save in progress is left to finish.
		if(	mStatus != PlaylistStatus.SAVING
			&& mPlaylistSerializer != null
			&& (mPlaylistSerializer.state == SerializerState.PENDING
				|| mPlaylistSerializer.state == SerializerState.RUNNING)) 
		{
			mPlaylistSerializer.state = SerializerState.CANCELLED;
		}

		// A builder still pending or running is cancelled as well.
		if(		mPlaylistBuilder != null
				&& (mPlaylistBuilder.isPending()
				||  mPlaylistBuilder.isRunning())) 
		{
			mPlaylistBuilder.cancel();
		}


		super.onDestroy();
	}


	@Override
	protected void onHandleIntent(Intent aIntent) {
		// A null intent does nothing.
		if(aIntent != null) {
			final String action = aIntent.getAction();
			if(ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = aIntent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, a saved playlist may be up to one day old; a value of 0 turns
				// the age check off in loadSavedPlaylist.
				final long max_age_millisecs = aIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if(filename != null && ! "".equals(filename)) {
	                Playlist loadedPlaylist = loadSavedPlaylist(filename, max_age_millisecs);
	                // A cancel from any source, the flag, this serializer, or a builder left from
	                // an earlier expand, is reported as CANCELLED_LOADING with an error broadcast,
	                // even if a playlist was read.
	                if(	mCancelled 
		    				|| (mPlaylistSerializer != null && mPlaylistSerializer.isCancelled())
		    				|| (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled()))
	                {
	    				setStatus(PlaylistStatus.CANCELLED_LOADING);
	    				broadcastError(filename, null);
	                }
	                else {
		                if(loadedPlaylist != null) {
		                	broadcastLoaded(loadedPlaylist, filename);
		                }
		                else {
		                	// The status already set by loadSavedPlaylist (STALE, NOT_FOUND or
		                	// ERROR_LOADING) tells receivers why nothing was loaded.
		                	broadcastNotLoaded(loadedPlaylist, filename);
		                }
	                }
				}
				else {
					// A null or empty filename is reported as an error without touching storage.
					setStatus(PlaylistStatus.ERROR_LOADING);
	                broadcastError(filename, null);
				}
				
			}
			else if(ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				final Playlist playlistIn = aIntent.getParcelableExtra(EXTRA_PLAYLIST);
				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int trackTypesResId = 0;
				String filename = "";
				boolean saveAfterExpanding = false;
				Playlist playlistOut = null;
				// Assigned only when the playlist extra is present; used as the id in the error
				// broadcasts below.
				final String playlistId;
				
				if(playlistIn != null) {
					playlistId = playlistIn.getId(); 
					filesResId = aIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = aIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = aIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = aIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = aIntent.getStringExtra(EXTRA_FILENAME);
					// Saving follows only when the extra is true and the filename is not empty; a
					// null filename passes this test, and savePlaylist then reports ERROR_SAVING.
					saveAfterExpanding = (! "".equals(filename) && aIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					// A cancel that arrived before building starts skips the builder, leaving
					// playlistOut null.
					if(mCancelled) {
						playlistOut = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		                broadcastError(null, playlistIn.getId());
					}
					else {
			
						if(playlistIn != null) {
							final Resources resources = getResources();
							if(resources != null) {
								// The builder is stored in the field before building so a cancel
								// from the main thread can reach it mid-build.
								mPlaylistBuilder = new PlaylistBuilder(playlistIn.getId(), playlistIn.getActivityClassName());
								if(mPlaylistBuilder != null) {
									// The four arrays are read by resource id and handed to
									// addTracks together.
									final String[] filenames = resources.getStringArray(filesResId);
									final String[] titles = resources.getStringArray(titlesResId);
									final String[] descriptions = resources.getStringArray(descriptionsResId);
									final String[] trackTypes = resources.getStringArray(trackTypesResId);
									playlistOut = mPlaylistBuilder
													.setTitle(playlistIn.getTitle())
													.setImageUrl(playlistIn.getImageUrl())
													.setDescription(playlistIn.getDescription())
													.setType(playlistIn.getType())
													.addTracks(filenames, titles, descriptions, trackTypes)
													.build();	
								}
							}
						}
					}

					// A builder cancelled during build takes precedence over any result it
					// returned.
					if(	(mPlaylistBuilder != null && mPlaylistBuilder.isCancelled())) 
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		                broadcastError(null, playlistId);
					}
					else if(playlistOut != null) {
						setStatus(PlaylistStatus.EXPANDED);
						broadcastExpanded(playlistOut);
						// The save runs in the same worker call, after the expanded broadcast,
						// moving the status from EXPANDED to SAVING and then SAVED or
						// ERROR_SAVING.
						if(saveAfterExpanding)
						{
							savePlaylist(playlistOut, filename);
						}
	                }
					// A cancel seen before building was already reported above.
					else if(!mCancelled) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
		                broadcastError(null, playlistId);
					}
				}
				else {
					// No playlist extra: the error carries neither filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
	                broadcastError(null, null);
				}
				
			}
			else if(ACTION_SAVE.equals(action)) {
				// Status is SAVING before the extras are read; savePlaylist sets it again or
				// replaces it with ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				final Playlist playlist = aIntent.getParcelableExtra(EXTRA_PLAYLIST);
				final String filename = aIntent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if(ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand().
			}
		}
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so a cancel acts at
		// once instead of waiting behind queued work.
		if(intent != null) {
			final String action = intent.getAction();
			if(ACTION_CANCEL.equals(action)) {
				mCancelled = true;
				if(mPlaylistSerializer != null) {
					mPlaylistSerializer.state = SerializerState.CANCELLED;
				}
				if(mPlaylistBuilder != null) {
					mPlaylistBuilder.cancel();
				}
				// stopSelf stops the service, and onDestroy then cancels anything still pending or
				// running.
				stopSelf();
			}
		}

		// The superclass queues the intent, so CANCEL still reaches onHandleIntent, where it does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}


/*--------------------------------------------------------------------------------------------------------------------*
 * LOADING
 *--------------------------------------------------------------------------------------------------------------------*/

	/**
	 * Check for a saved playlist locally. If there is one, check its age, then load if applicable.
	 * @param aMaxAgeMillisecs		Age in milliseconds, or 0 if age is not significant to the caller.
	 * @return the loaded playlist, or null if none was loaded
	 */
	private Playlist loadSavedPlaylist(String aFilename, long aMaxAgeMillisecs) {
		Playlist loadedPlaylist = null;
		// Stored in the field before load so a cancel can flag it while reading.
		mPlaylistSerializer = new PlaylistSerializer();
		if(mPlaylistSerializer != null) {
			final long currentTime = System.currentTimeMillis();
			try {
				mPlaylistSerializer.load(this, aFilename);
				// load reports its outcome through state; a cancelled or failed read yields null,
				// and only ERROR changes the status here.
				if(mPlaylistSerializer.isCancelled() 
						|| mPlaylistSerializer.state == SerializerState.ERROR) 
				{
					loadedPlaylist = null;
					if(mPlaylistSerializer.state == SerializerState.ERROR) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
				else {
					// Example: max age 86,400,000 ms and a file written two days ago gives age
					// 172,800,000, which exceeds it, so the status is STALE and null is returned;
					// a timestamp in the future gives a negative age and is stale too.
					final long age = currentTime - mPlaylistSerializer.timestamp;
					if(aMaxAgeMillisecs > 0L 
							&& (age < 0L
							|| age > aMaxAgeMillisecs))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else {
						// The playlist is built from the fields the serializer just read.
						loadedPlaylist = new Playlist(mPlaylistSerializer, this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// Caught before IOException because FileNotFoundException is a subclass of it.
				Log.w(TAG, "File not found, VAVAVOOM: " + aFilename);
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return loadedPlaylist;
	}


	/**
	 * Nothing is sent for a null playlist.
	 */
	private void broadcastLoaded(Playlist aPlaylist, String aFilename) {
        if(aPlaylist != null) {
			final Intent localIntent = new Intent();
			localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
			localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			localIntent.putExtra(EXTRA_PLAYLIST, aPlaylist);
			localIntent.putExtra(EXTRA_FILENAME, aFilename);
			sendBroadcast(localIntent);
        }
	}


	/**
	 * Carries the status name so receivers can tell a stale file from a missing one or a read
	 * error.
	 */
	private void broadcastNotLoaded(Playlist aPlaylist, String aFilename) {
		final Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_STATUS, mStatus.name());
		localIntent.putExtra(EXTRA_FILENAME, aFilename);
		sendBroadcast(localIntent);
	}


/*--------------------------------------------------------------------------------------------------------------------*
 * SAVING
 *--------------------------------------------------------------------------------------------------------------------*/

	/**
	 * Save the playlist.
	 */
	private void savePlaylist(Playlist aPlaylist, String aFilename) {
        // A null playlist or a null or empty filename is reported as ERROR_SAVING with the
        // filename.
        if(aPlaylist != null && aFilename != null && ! "".equals(aFilename)) 
        {
			setStatus(PlaylistStatus.SAVING);
			mPlaylistSerializer = new PlaylistSerializer(aPlaylist);
			if(mPlaylistSerializer != null) 
			{
				try {
					// Marked RUNNING while writing so onDestroy and a cancel can see a write in
					// progress.
					mPlaylistSerializer.state = SerializerState.RUNNING;
					DataOutputStream stream = null;
					try {
						// MODE_PRIVATE replaces any existing file in the app's private storage.
						stream = new DataOutputStream(new BufferedOutputStream(openFileOutput(aFilename, Context.MODE_PRIVATE)));
						mPlaylistSerializer.write(stream);
						mPlaylistSerializer.state = SerializerState.DONE;
					} catch (IOException e) {
						mPlaylistSerializer.state = SerializerState.ERROR;
						// Rethrown so the outer catch sets ERROR_SAVING and broadcasts the error.
						throw e;
					} finally {
						// Flush sits in its own try so close runs even if flush throws.
						if(stream != null) {
							try {
								stream.flush();
							} finally {
								stream.close();
							}
						}
					}
					// Reached only when write, flush and close all succeed.
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(aFilename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
	                broadcastError(aFilename, null);
				}
			}
		}
		else { 
			setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(aFilename, null);
		}
			
	}


	private void broadcastSaved(String aFilename) {
       	final Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_FILENAME, aFilename);
		sendBroadcast(localIntent);
	}


/*--------------------------------------------------------------------------------------------------------------------*
 * EXPANDING
 *--------------------------------------------------------------------------------------------------------------------*/

	private void broadcastExpanded(Playlist aPlaylist) {
		if(aPlaylist != null) {
			final Intent localIntent = new Intent();
			localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			localIntent.putExtra(EXTRA_PLAYLIST, aPlaylist);
			localIntent.putExtra(EXTRA_PLAYLIST_ID, aPlaylist.getId());
			sendBroadcast(localIntent);
		}
	}


/*--------------------------------------------------------------------------------------------------------------------*
 * BROADCASTING
 *--------------------------------------------------------------------------------------------------------------------*/

	private void broadcastError(String aFilename, String aPlaylistId) {
		final Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name tells receivers which kind of cancel or error occurred.
		localIntent.putExtra(EXTRA_STATUS, mStatus.name());
		if(aFilename != null) {
			localIntent.putExtra(EXTRA_FILENAME, aFilename);
		}
		if(aPlaylistId != null) {
			localIntent.putExtra(EXTRA_PLAYLIST_ID, aPlaylistId);
		}
		sendBroadcast(localIntent);
	}


/*--------------------------------------------------------------------------------------------------------------------*
 * HELPERS
 *--------------------------------------------------------------------------------------------------------------------*/

    /**
     * Get the saved status.
     */
    static PlaylistStatus getStatus(ContextWrapper aContextWrapper) {
    	// UNKNOWN is returned when no status has been stored yet.
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = aContextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(prefs != null) {
        	if(prefs.contains(PREF_KEY_STATUS)) {
        		String statusStr = prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
        		// valueOf throws IllegalArgumentException for a name outside the enum; stored
        		// values come from setStatus via name(), so they map back.
        		status = PlaylistStatus.valueOf(statusStr);
        	}
        }
        
        return status;
    }


    // Write status to preferences
    private void setStatus(PlaylistStatus aStatus) {
        mStatus = aStatus;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
	            editor.putString(PREF_KEY_STATUS, aStatus.name());
	            // commit writes synchronously, so a reader calling getStatus right after sees the
	            // new value.
	            editor.commit();
	        }
        }

    }


	/**
	 * Reads the stored status, not the field, so it works from any component with a context.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper aContextWrapper) {
    	PlaylistStatus status = getStatus(aContextWrapper);
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}


	static boolean isExpanding(ContextWrapper aContextWrapper) {
    	PlaylistStatus status = getStatus(aContextWrapper);
    	return status == PlaylistStatus.EXPANDING;
	}


	static boolean isSavingOrExpanding(ContextWrapper aContextWrapper) {
    	PlaylistStatus status = getStatus(aContextWrapper);
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

}
