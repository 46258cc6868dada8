/*
 * Shows one episode of a Playlist and lets the user play, pause, stop, rewind, stream, download,
 * cancel or delete its audio through a bound AudioService and AudioCacheService. onStart reads the
 * playlist and track index from the launching Intent, binds both services and registers three
 * broadcast receivers; onStop saves the cache, then unbinds and unregisters them, so each start is
 * paired with one stop. loadTrack fills the text views from the AudioItem at trackIndex, and
 * updateProgress and the menu methods then read live state from the services. While audio plays,
 * progressUpdater reposts itself every second to move the seek bar and store the position with the
 * cache service; while paused, blinkTicker blinks the current-time text. The service connections,
 * receivers, listeners and ticker callback are separate classes constructed with this activity.
 */
package com.mivorio.dev19570.app143270;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

/**
 * Displays an episode of a podcast.
 */
@SuppressWarnings("unused")
public class Podcast2151_Episode extends SherlockActivity {
	
	/**
	 * Name of the file the cache service saves its state to in onStop, passed either to saveCache
	 * directly or in a SAVE_CACHE intent.
	 */
	static final String AUDIO_CACHE_FILE = "Podcast2151_cache.dat";
	
	// Context menu item ids
	private static final int MENU_PLAY_AND_DOWNLOAD = 11;
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_STREAM = 14;
	private static final int MENU_PLAY = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_REWIND = 18;
	private static final int MENU_DELETE = 19;
	
	/**
	 * Id that onCreateDialog maps to the about dialog; any other id goes to the superclass.
	 */
	private static final int DIALOG_ABOUT = 0;
	
	/**
	 * May be null until onStart or onNewIntent reads the PLAYLIST parcelable extra; many methods
	 * compare it with the service's playlist through isSameSource.
	 */
	Playlist playlist;
	
	// Index of this activity in the activity list, and index of the displayed track
	int activityIndex = -1;
	/**
	 * trackIndex stays -1 until loadTrack gets an index for which playlist.getItem returns an
	 * item, and is saved as "Track" in onSaveInstanceState; activityIndex is set in onCreate from
	 * the activity_classes array.
	 */
	int trackIndex = -1;
	
	/**
	 * Nothing in this class sets this to true, so onCreateOptionsMenu removes the share item
	 * instead of building a share intent.
	 */
	private boolean shareEnabled = false;
	
	// Menu items
	private MenuItem gotoTrackMenuItem;
	/**
	 * Captured in onCreateOptionsMenu and null until then; every method that toggles them checks
	 * for null first.
	 */
	private MenuItem downloadMenuItem;
	private MenuItem cancelDownloadMenuItem;
	private MenuItem deleteMenuItem;
	
	// Views
	private TextView statusText;
	private ImageView coverImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	/**
	 * Views are looked up lazily and cached; onStop clears seekBar and statusText so they are
	 * found again from the layout on next use.
	 */
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	ProgressBar downloadProgress;
	
	// Broadcast receivers
	private EpisodeAudioServiceReceiver audioServiceReceiver;
	private EpisodeAudioCacheServiceReceiver audioCacheReceiver;
	private EpisodeFileDownloaderReceiver fileDownloaderReceiver;
	
	/* Player service */
	
	boolean audioServiceBound;
	/**
	 * audioServiceBinding is set before each bindService so onStart does not bind a second time
	 * while a connection is pending; onStop resets it together with audioServiceConnected after
	 * unbinding.
	 */
	boolean audioServiceConnected;
	private boolean audioServiceBinding;
	/**
	 * Null before the connection is made and again after onStop; uses in this class check it
	 * first, directly or through isCurrentTrackActive or serviceHoldsThisPlaylist.
	 */
	AudioService audioService;

	// Handle connection to background (audio) service
	private ServiceConnection audioServiceConnection = new EpisodeAudioServiceConnection(this);

	/* Disk cache service */
	
	boolean cacheServiceConnected;
	/**
	 * Same pattern as the audio service flags: set before binding in onStart and cleared with
	 * cacheServiceConnected in onStop.
	 */
	private boolean cacheServiceBinding;
	AudioCacheService audioCacheService;
	/**
	 * Starts as STREAM and is reloaded from preferences in each onStart; the context menu's Play
	 * entry passes it to startPlayback.
	 */
	PlayMode playMode = PlayMode.STREAM;
	
	// Handle connection to background (download / cache management) service
	private ServiceConnection cacheServiceConnection = new EpisodeAudioCacheServiceConnection(this);

	/**
	 * Main-thread handler on which progressUpdater reposts itself.
	 */
	final Handler handler = new Handler();
	/**
	 * startTicker and stopTicker post and remove its repeatRunnable and keep its running flag in
	 * step, so the runnable is never queued twice by startTicker.
	 */
	private RepeatingTask blinkTicker;
	/**
	 * One instance of each listener is shared between its button and buttonsView, whose listener
	 * updatePlayButtons swaps.
	 */
	private PlayClickListener playClickListener = new PlayClickListener(this);
	private PauseClickListener pauseClickListener = new PauseClickListener(this);
	
	/**
	 * The tickers are built here rather than in onCreate because neither touches a view until it
	 * runs, and views are looked up lazily.
	 */
	public Podcast2151_Episode() {
		super();
		
		// Set up recurring UI updates
		blinkTicker = new RepeatingTask(new TickerCallback(this));
		// Self-rescheduling tick that does nothing without a service and stops rescheduling as
		// soon as isPlaying is false, so after a pause the loop ends and updateProgress has to
		// post it again.
		progressUpdater = new Runnable() {
			public void run() {
				// Keep progress bar in sync with playback. Update after every second.
				if (audioService != null) {
					if (audioService.isPrepared()) {
						if (getSeekBar() != null) {
							int position = audioService.getPosition();
							seekBar.setProgress(position);
							setTimeCurrent(FormatUtils
									.formatMillis(position));
						}
						// Stores the position with the cache entry on every tick, so reopening the
						// episode restores it through showSavedProgress. Only the playing
						// track's entry is written.
						if (audioCacheService != null && isCurrentTrackActive()) {
							int position = audioService.getPosition();
							audioCacheService.setProgress(getCurrentFile(), position);
						}
					}
					if (audioService.isPlaying()) {
						handler.postDelayed(this, 1000);
					}
				}
			}
		};
	}

	/**
	 * Returns the SeekBar from the UI, creating it if necessary.
	 */
	final SeekBar getSeekBar() {
		// Looks the view up once and caches it; returns null if the layout has no seekbar, so
		// callers test the result before using the field.
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Returns the local cache status for the specified file, or the default
	 * value if it's status is not known.
	 */
	final CacheStatus getTrackStatus(String fromUri, CacheStatus defaultValue) {
		// A missing cache service is treated like a NONE status, so both give the caller's
		// default; for example getTrackStatus(uri, STOPPED) yields STOPPED when nothing is known
		// about uri.
		CacheStatus ret = audioCacheService != null ? audioCacheService.getStatus(fromUri) : CacheStatus.NONE;
		return ret == CacheStatus.NONE ? defaultValue : ret;
	}

	/**
	 * Skips ids already present, so repeated calls for the same id leave one entry; items get no
	 * group or order.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int textId) {
		if (menu.findItem(id) == null) {
			menu.add(Menu.NONE, id, Menu.NONE, textId);
		}
	}
	
	/**
	 * Updates the download status display for the currently-playing track.
	 */
	void setStatus(CacheStatus status) {
		// STOPPED and READY clear the text instead of showing a label; every other status shows
		// its own label from getLabel.
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}
	
	/**
	 * Shares the cached statusText view with setStatus, so whichever of the two runs last decides
	 * what is shown, e.g. the buffering text in loadTrack.
	 */
	void setStatusText(String text) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(text);
		}
	}

	/**
	 * Looks the view up once; onStop does not clear this field, unlike statusText and seekBar.
	 */
	void setTimeCurrent(String timeText) {
		if (currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(timeText);
		}
	}

	private void setTimeTotal(String timeText) {
		if (totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(timeText);
		}
	}
	
	/**
	 * Sets the played position to zero, and update the time display.
	 */
	final void resetProgress() {
		// Leaves the seek bar maximum as it is and does not touch the position stored with the
		// cache service.
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}
	
	/**
	 * Updates the progress bar and playback position & time displays.
	 */
	final void updateProgress() {
		// Looks the seek bar up on every call instead of using the cached field. The live position
		// is shown only when the service is prepared and holds this playlist on this track;
		// otherwise the cached position is used. For example, if the service plays track 3 while
		// this screen shows track 5, the bar shows track 5's stored position and the buttons show
		// Play.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			// Same test as isCurrentTrackActive, computed once and reused for the play buttons at
			// the end.
			final boolean matchingService = playlist != null && playlist.isSameSource(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
			if (audioService.isPrepared() && matchingService) {
				seekBar.setMax(audioService.getDuration());
				int position = audioService.getPosition();
				// A zero or negative position shows 0:00 instead of being formatted.
				if (position > 0) {
					seekBar.setProgress(position);
					setTimeCurrent(FormatUtils.formatMillis(position));
				} else {
					seekBar.setProgress(0);
					setTimeCurrent("0:00");
				}
				int duration = audioService.getDuration();
				if (duration > 0) {
					setTimeTotal(FormatUtils.formatMillis(duration));
				} else {
					setTimeTotal("0:00");
				}
				// Posting through the seek bar runs the first tick on the main thread after one
				// second; the runnable then reposts itself through handler.
				if (audioService.isPlaying()) {
					// Start position ticker
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
				if (audioCacheService != null && item != null) {
					// Get progress info from the cache service (if any)
					int seekPos = audioCacheService.getProgress(item.getUri());
					if (seekPos > 0) {
						seekBar.setProgress(seekPos);
						setTimeCurrent(FormatUtils.formatMillis(seekPos));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			// A fresh listener replaces the previous one on each call.
			seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
			// Pause is shown only when the service is playing this exact track; any other case
			// shows Play.
			updatePlayButtons(audioService.isPlaying() && matchingService);
		}
	}
	
	/**
	 * Assigned in the constructor; updateProgress posts it and it reposts itself while playing.
	 */
	Runnable progressUpdater;
	
	/**
	 * Updates the play & pause button states.
	 */
	void updatePlayButtons(boolean isPlaying) {
		// Exactly one of the play and pause buttons ends up visible, and a tap on the surrounding
		// buttons view does what the visible button does.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Without a cache service nothing counts as downloadable. Any status other than QUEUED,
	 * DOWNLOADING, DOWNLOADED or PLAYING allows a download, so NONE, PAUSED or STREAMING do.
	 */
	private boolean isDownloadable(String fromUri) {
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getStatus(fromUri);
			return status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
		}
		return false;
	}

	/**
	 * Check queue / download status of the specified file URI.
	 */
	private boolean isQueuedOrDownloading(String fromUri) {
		// False without a cache service, so cancel entries are hidden until it is bound.
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getStatus(fromUri);
			return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
		}
		return false;
	}

	/**
	 * Check whether the player has this playlist loaded and is on the displayed track.
	 */
	boolean isCurrentTrackActive() {
		// Requires the same playlist and the same track. Compare serviceHoldsThisPlaylist, which
		// checks only the playlist.
		return audioService != null && playlist != null && playlist.isSameSource(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
	}

	/**
	 * Returns true if the specified file URI is the currently displayed file.
	 *
	 * @param fileUri The file to check
	 * @return true if it is the current file, otherwise false
	 */
	final boolean isCurrentFile(String fileUri) {
		// Null or empty URIs never match, which matters because getCurrentFile returns an empty
		// string when no track is loaded.
		return fileUri != null && fileUri.length() > 0 && fileUri.equals(getCurrentFile());
	}
	
	/**
	 * Loads the specified track into the UI.
	 */
	void loadTrack(int index) {
		// An index with no item leaves trackIndex and the whole display unchanged; trackIndex
		// changes only once getItem succeeds.
		if (playlist != null) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				trackIndex = index;
				
				String title = item.getTitle();
				String description = item.getDescription();
				String dateLabel = "";
				if (item.getDate() != null && item.getDate().length() > 0) {
					String dateString = item.getDate();
					// A date DateParser cannot parse is shown as the raw string; a parsed one
					// becomes a relative label in minutes or larger units against the current
					// time, with abbreviated months.
					Date date = DateParser.parse(dateString);
					Date now = new Date();
					if (date != null) {
						dateLabel = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						dateLabel = dateString;
					}
				}

				// Set up the UI
				TextView titleText = (TextView)findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(title);
				}
				TextView trackText = (TextView)findViewById(R.id.track_text);
				// Shows a one-based position: trackIndex 0 in a 12-item playlist passes 1 and 12
				// to the x_of_y string.
				String trackStatus = trackIndex != -1 && playlist != null ? getString(R.string.x_of_y, trackIndex + 1, playlist.size()) : null;
				if (trackText != null) {
					if (trackStatus != null) {
						trackText.setText(trackStatus);
						trackText.setVisibility(View.VISIBLE);
					} else {
						trackText.setVisibility(View.GONE);
					}
				}
				TextView dateText = (TextView)findViewById(R.id.date_text);
				if (dateLabel != null && dateLabel.length() > 0) {
					if (dateText != null) {
						dateText.setText(dateLabel);
						dateText.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateText != null) {
						dateText.setVisibility(View.GONE);
					}
				}
				
				TextView descriptionText = (TextView)findViewById(R.id.description_text);
				if (descriptionText != null) {
					if (description != null) {
						descriptionText.setText(description);
					} else {
						descriptionText.setText(getString(R.string.no_description));
					}
				}
				
				TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView)findViewById(R.id.artist_text);
				String artist = item.getArtist();
				// An empty artist hides the heading, the divider line and the text together, and a
				// non-empty one shows all three.
				if (artist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				
				// Status and saved position come from the cache service first; the service checks
				// further down may overwrite them with live playback state.
				updateTrackStatus(item.getUri());
				showSavedProgress(item.getUri());
				
				// The item's duration is in seconds but the bar works in milliseconds, so 1800
				// seconds sets a maximum of 1800000; a zero duration leaves the previous maximum
				// and total time untouched.
				if (item.getDurationSeconds() > 0) {
					setTimeTotal(FormatUtils.formatDuration(item.getDurationSeconds()));
					if (getSeekBar() != null) {
						seekBar.setMax(item.getDurationSeconds() * 1000);
					}
				}
				
				updateMenuItems();

				// refresh options menu
				refreshMenu();
				
				// The service's playback state is checked without asking whether it holds this
				// track. Playing refreshes progress; Paused starts the blink; Stopped resets the
				// bar; Preparing shows buffering only for a remote, uncached item. The Playing and
				// Stopped branches fall back to PLAYING or STOPPED when the cache service knows
				// nothing of the file.
				if (audioService != null) {
					AudioService service = audioService;
					updatePlayButtons(service.isPlaying());
					PlaybackState state = service.getState();
					if (state == PlaybackState.Playing) {
						// This is the current track, so initialise progress
						updateProgress();
						stopTicker();
						setStatus(getTrackStatus(getCurrentFile(), CacheStatus.PLAYING));
					} else if (state == PlaybackState.Paused) {
						startTicker();
						setStatus(CacheStatus.PAUSED);
					} else if (state == PlaybackState.Stopped) {
						resetProgress();
						stopTicker();
						setStatus(getTrackStatus(getCurrentFile(), CacheStatus.STOPPED));
					} else if (state == PlaybackState.Preparing) {
						stopTicker();
						if (playlist != null) {
							AudioItem selected = playlist.getItem(trackIndex);
							// Check cache status for remote files
							if (selected != null && selected.isRemote() && (audioCacheService == null || !audioCacheService.isCached(selected.getUri()))) {
								setStatusText(getString(R.string.buffering));
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Pauses only when the service holds this playlist on the displayed track; the cache entry is
	 * marked PAUSED before the PAUSE intent is sent through startService.
	 */
	final void pausePlayback() {
		if (audioService != null && playlist != null) {
			if (playlist.isSameSource(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex) {
				if (audioCacheService != null) {
					audioCacheService.setStatus(getCurrentFile(), CacheStatus.PAUSED);
				}
				startService(new Intent("com.mivorio.dev19570.app143270.audio.action.PAUSE", null, this, AudioService.class));
			}
		}
	}

	/**
	 * Looser than isCurrentTrackActive: true when the service holds this playlist on any track,
	 * which is the test Stop and Rewind use.
	 */
	boolean serviceHoldsThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSameSource(audioService.getPlaylist());
	}

	/**
	 * Starts the background audio service providing playback control.
	 */
	void startAudioService(Intent serviceIntent) {
		// Starting the service first keeps it running apart from the binding; it is bound only
		// when not yet connected, and when already connected updateProgress refreshes the display
		// at once.
		startService(serviceIntent);
		if (!audioServiceConnected) {
			audioServiceBinding = true;
			bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
		} else {
			updateProgress();
		}
	}

	/**
	 * Starts playback of the specified media file.
	 */
	void startPlayback(PlayMode forcePlayMode) {
		// Order of cases: local or downloaded items play at once; pending items do nothing; remote
		// items play from cache if cached, stream if STREAM was forced, and otherwise start a
		// download if the status allows. Each playing path sends the seek bar position as SEEK_TO
		// and stores it in the cache, so playback starts where the bar shows.
		if (playlist == null || !playlist.isValidIndex(trackIndex)) {
			// We have no playlist or current track, so we can't do anything
			return;
		}
		// The playlist is handed to the service and the service reset before the PLAY intent, so
		// the TRACK_INDEX extra refers to this playlist.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.reset();
			audioService.setActive(true);
		}
		AudioItem selected = playlist.getItem(trackIndex);
		if (selected != null) {
			if (selected.isLocalFile() || selected.isDownloaded()) {
				// Local file, so play it
				Intent serviceIntent = new Intent("com.mivorio.dev19570.app143270.audio.action.PLAY", null, this, AudioService.class);
				serviceIntent.putExtra("com.mivorio.dev19570.app143270.extra.TRACK_INDEX", trackIndex);
				serviceIntent.putExtra("com.mivorio.dev19570.app143270.extra.PLAYER_TYPE", 2);
				int pos = getSeekPosition();
				serviceIntent.putExtra("com.mivorio.dev19570.app143270.extra.SEEK_TO", pos);
				if (audioCacheService != null) {
					audioCacheService.setProgress(selected.getUri(), pos);
				}
				setStatus(CacheStatus.PLAYING);
				startAudioService(serviceIntent);
			} else if (selected.isPending()) {
				// Nothing to play yet
			} else if (selected.isRemote()) {
				// Remote file (check cache status first)
				if (audioCacheService != null) {
					if (audioCacheService.isCached(selected.getUri())) {
						// File is in cache, so let's play it
						Intent serviceIntent = new Intent("com.mivorio.dev19570.app143270.audio.action.PLAY", null, this, AudioService.class);
						serviceIntent.putExtra("com.mivorio.dev19570.app143270.extra.TRACK_INDEX", trackIndex);
						serviceIntent.putExtra("com.mivorio.dev19570.app143270.extra.PLAYER_TYPE", 2);
						// Pass seekbar position
						int pos = getSeekPosition();
						serviceIntent.putExtra("com.mivorio.dev19570.app143270.extra.SEEK_TO", pos);
						audioCacheService.setProgress(selected.getUri(), pos);
						// If the service is already streaming this very file the status stays
						// STREAMING, even though the file is now cached.
						if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
							setStatus(CacheStatus.STREAMING);
						} else {
							setStatus(CacheStatus.PLAYING);
						}
						startAudioService(serviceIntent);
					} else if (forcePlayMode == PlayMode.STREAM) {
						// File isn't in cache, but streaming was requested,
						// so let's stream.
						Intent serviceIntent = new Intent("com.mivorio.dev19570.app143270.audio.action.PLAY", null, this, AudioService.class);
						serviceIntent.putExtra("com.mivorio.dev19570.app143270.extra.TRACK_INDEX", trackIndex);
						serviceIntent.putExtra("com.mivorio.dev19570.app143270.extra.PLAYER_TYPE", 2);
						// Pass seekbar position
						int pos = getSeekPosition();
						serviceIntent.putExtra("com.mivorio.dev19570.app143270.extra.SEEK_TO", pos);
						audioCacheService.setProgress(selected.getUri(), pos);
						// Mirror of the cached case: a service already playing this file locally
						// keeps the PLAYING status.
						if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isLocalPlayback()) {
							setStatus(CacheStatus.PLAYING);
						} else {
							setStatus(CacheStatus.STREAMING);
						}
						startAudioService(serviceIntent);
					} else if (isDownloadable(selected.getUri())) {
						String fromUri = selected.getUri();
						if (fromUri != null && fromUri.length() > 0) {
							if (ExternalStorageChecker.isAvailable()) {
								// File isn't in the cache, so download it
								// Pass seekbar position
								audioCacheService.setProgress(selected.getUri(), getSeekPosition());
								boolean ok = audioCacheService.startDownload(fromUri, false, true);
								if (!ok) {
									Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
							}
						}
					}
				} else {
					Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Returns the player's current playing position for the current file (or 0).
	 */
	private int getSeekPosition() {
		// Reads the bar rather than the service, so a position the user dragged to or one restored
		// by showSavedProgress is where playback starts.
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}
	
	/**
	 * Fetches the current status of the indicated file from the cache service.
	 * @param fromUri The file to check.
	 */
	final void updateTrackStatus(String fromUri) {
		// Without a cache service the displayed status is left unchanged.
		if (audioCacheService != null) {
			setStatus(audioCacheService.getStatus(fromUri));
		}
	}
	
	/**
	 * Only a positive stored position is shown; zero, or no cache service, leaves the bar and time
	 * text unchanged.
	 */
	final void showSavedProgress(String fromUri) {
		if (audioCacheService != null) {
			int pos = audioCacheService.getProgress(fromUri);
			if (pos > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(pos);
					setTimeCurrent(FormatUtils.formatMillis(pos));
				}
			}
		}
	}
	
	/**
	 * Returns an empty string, never null, when there is no playlist or no item at trackIndex.
	 */
	final String getCurrentFile() {
		AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
		return item != null ? item.getUri() : "";
	}
	
	/**
	 * Shows the go-to-current-track item only when the service holds this playlist and the
	 * playlist's current index differs from the displayed track; the menu is invalidated only when
	 * visibility actually changes.
	 */
	final void updateMenuItems() {
		if (gotoTrackMenuItem != null) {
			final boolean isVisible = gotoTrackMenuItem.isVisible();
			final boolean mustShow = audioService != null && trackIndex != -1 && serviceHoldsThisPlaylist() && !(playlist != null && playlist.getCurrentIndex() == trackIndex);
			if (isVisible != mustShow) {
				gotoTrackMenuItem.setVisible(mustShow);
				invalidateOptionsMenu();
			}
			
		}
	}
	
	/**
	 * Applies download, cancel and delete visibility directly to the cached items and invalidates
	 * the menu once at the end if any changed. Cancel shows here only for DOWNLOADING, while
	 * onPrepareOptionsMenu also shows it for QUEUED.
	 */
	final void refreshMenu() {
		boolean updated = false;
		
		if (audioCacheService != null && playlist != null) {
			String fromUri = getCurrentFile();
			AudioItem selected = playlist.getItem(trackIndex);
			// Streamable means remote and not yet cached; download and cancel are offered only for
			// such items, while delete depends only on being cached.
			boolean isStreamable = selected != null && selected.isRemote() && !audioCacheService.isCached(fromUri);
			if (downloadMenuItem != null) {
				boolean isVisible = downloadMenuItem.isVisible();
				boolean mustShow = isStreamable && isDownloadable(fromUri);
				if (isVisible != mustShow) {
					downloadMenuItem.setVisible(mustShow);
					updated = true;
				}
			}
			if (cancelDownloadMenuItem != null) {
				boolean isVisible = cancelDownloadMenuItem.isVisible();
				boolean mustShow = isStreamable && audioCacheService != null && audioCacheService.getStatus(fromUri) == CacheStatus.DOWNLOADING;
				if (isVisible != mustShow) {
					cancelDownloadMenuItem.setVisible(mustShow);
					updated = true;
				}
			}
			if (deleteMenuItem != null) {
				boolean isVisible = deleteMenuItem.isVisible();
				boolean mustShow = audioCacheService.isCached(getCurrentFile());
				if (isVisible != mustShow) {
					deleteMenuItem.setVisible(mustShow);
					updated = true;
				}
			}
		} else {
			if (downloadMenuItem != null && downloadMenuItem.isVisible()) {
				downloadMenuItem.setVisible(false);
				updated = true;
			}
			if (cancelDownloadMenuItem != null && cancelDownloadMenuItem.isVisible()) {
				cancelDownloadMenuItem.setVisible(false);
				updated = true;
			}
			if (deleteMenuItem != null && deleteMenuItem.isVisible()) {
				deleteMenuItem.setVisible(false);
				updated = true;
			}
		}
		
		if (updated) {
			invalidateOptionsMenu();
		}
	}
	
	/**
	 * Starts blinking the current time, as shown while playback is paused.
	 */
	final void startTicker() {
		// The running flag keeps a second call from posting a duplicate runnable; the first blink
		// comes one interval after the call.
		if (blinkTicker != null  && !blinkTicker.running) {
			blinkTicker.handler.postDelayed(blinkTicker.repeatRunnable, blinkTicker.intervalMs);
			blinkTicker.running = true;
		}
	}

	/**
	 * Stops blinking the current time.
	 */
	final void stopTicker() {
		// Does nothing until currentTimeText has been looked up; otherwise removes the pending
		// runnable and makes the time text visible again.
		if (blinkTicker != null && currentTimeText != null) {
			blinkTicker.handler.removeCallbacks(blinkTicker.repeatRunnable);
			blinkTicker.running = false;
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stores the current track index.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// -1 is saved when no track is loaded, and onCreate then skips loadTrack.
		super.onSaveInstanceState(outState);
		
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the 
		// process is killed and restarted.
		outState.putInt("Track", trackIndex);
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Actions on the cache fall back to an intent for AudioCacheService when it is not bound,
		// except cancel, which does nothing without it.
		switch (item.getItemId()) {
			case MENU_PLAY_AND_DOWNLOAD: {
				if (audioCacheService != null) {
					// The third argument is true here and false for MENU_DOWNLOAD, matching the
					// AUTOPLAY extra of the fallback intents.
					audioCacheService.startDownload(getCurrentFile(), false, true);
				} else {
					Intent i = new Intent("com.mivorio.dev19570.app143270.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
					i.putExtra("com.mivorio.dev19570.app143270.extra.FROM_URI", getCurrentFile());
					i.putExtra("com.mivorio.dev19570.app143270.extra.AUTOPLAY", true);
					startService(i);
				}
				return true;
			}
			case MENU_DOWNLOAD: {
				if (audioCacheService != null) {
					audioCacheService.startDownload(getCurrentFile(), false, false);
				} else {
					Intent i = new Intent("com.mivorio.dev19570.app143270.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
					i.putExtra("com.mivorio.dev19570.app143270.extra.FROM_URI", getCurrentFile());
					i.putExtra("com.mivorio.dev19570.app143270.extra.AUTOPLAY", false);
					startService(i);
				}
				return true;
			}
			case MENU_CANCEL_DOWNLOAD: {
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentFile());
				}
				return true;
			}
			case MENU_STREAM: {
				startPlayback(PlayMode.STREAM);
				return true;
			}
			// Uses the preferred play mode, so a remote, uncached item streams only when that
			// preference is STREAM and is otherwise downloaded.
			case MENU_PLAY: {
				startPlayback(playMode);
				return true;
			}
			case MENU_PAUSE: {
				if (isCurrentTrackActive()) {
					pausePlayback();
				}
				return true;
			}
			case MENU_STOP: {
				if (serviceHoldsThisPlaylist()) {
					startService(new Intent("com.mivorio.dev19570.app143270.audio.action.STOP", null, this, AudioService.class));
				}
				return true;
			}
			// Seeks the service to zero but stores the zero for the playlist's current item rather
			// than the displayed one, and moves the bar only if the displayed track is the active
			// one.
			case MENU_REWIND: {
				if (serviceHoldsThisPlaylist()) {
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem playing = playlist.getCurrentItem();
						if (playing != null) {
							audioCacheService.setProgress(playing.getUri(), 0);
						}
					}
					// Update progress indicator
					if (getSeekBar() != null && isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
				}
				return true;
			}
			case MENU_DELETE: {
				if (audioCacheService != null) {
					audioCacheService.deleteItem(getCurrentFile());
				} else {
					Intent i = new Intent("com.mivorio.dev19570.app143270.AudioCache.action.DELETE", null, this, AudioCacheService.class);
					i.putExtra("com.mivorio.dev19570.app143270.extra.FROM_URI", getCurrentFile());
					startService(i);
				}
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}


	@Override
	public void onBackPressed() {
		// Lets the helper do its back handling, then finishes this activity in every case.
		ActivityLifecycleHelper.handleBackPressed(this);
		finish();
	}
	
    /**
     * Called when the activity is first created. 
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Buttons are registered for context menus so a long press opens the playback menu built
        // in onCreateContextMenu.
        setContentView(R.layout.podcast_episode_podcast2151);
        
        // Attach play & pause handlers
        if (playButton == null) {
        	playButton = (ImageButton)findViewById(R.id.play);
        }
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
        if (pauseButton == null) {
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        }
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
        if (buttonsView == null) {
        	buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
        	registerForContextMenu(buttonsView);
        }

		// Finds this activity's position in activity_classes by prefixing each entry with the
		// package name and a dot; it stays -1 if no entry matches.
		if (activityIndex == -1) {
			String[] activities = getResources().getStringArray(R.array.activity_classes);
			String prefix = getPackageName() + ".";  // includes trailing "."
			for (int i = 0, count = activities.length; i < count; i++) {
				String clsName = prefix + activities[i];
				if ("com.mivorio.dev19570.app143270.Podcast2151".equals(clsName)) {
					activityIndex = i;
					break;
				}
			}
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar);
		}
        
        // Restores the saved track; loadTrack runs here only if a playlist is already set,
        // otherwise onStart loads the track once it has read the playlist.
        if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
        	if (playlist != null && trackIndex != -1) {
        		loadTrack(trackIndex);
        	}
        }
        
		// Runs only when a playlist exists but no track is loaded; both are then read again from
		// the launching intent, replacing the playlist.
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int track = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = intent.getParcelableExtra("PLAYLIST");
				loadTrack(track);
			}
		}
        
		ActivityLifecycleHelper.handleCreate(this, null);

		// make volume controls change MUSIC stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Nothing but the header is added until the cache service is bound and a playlist exists.
		// For a remote, uncached item the entries follow cache status (download, cancel, stream)
		// plus pause and stop; otherwise play, pause and stop follow the service. Rewind and
		// delete are checked in both cases.
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
	
			if (audioCacheService != null && playlist != null) {
				AudioItem selected = playlist.getItem(trackIndex);
				if (selected != null && selected.isRemote() && !audioCacheService.isCached(getCurrentFile())) {
					if  (isDownloadable(getCurrentFile())) {
						addMenuItem(menu, MENU_PLAY_AND_DOWNLOAD, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
					}
					if  (isQueuedOrDownloading(getCurrentFile())) {
						addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
					}
					if (audioCacheService != null) {
						CacheStatus status = audioCacheService.getStatus(getCurrentFile());
						// Stream is offered unless the item is already streaming, downloading,
						// downloaded, playing or paused; a QUEUED item can still be streamed.
						boolean canStream = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED;
						if (canStream) {
							addMenuItem(menu, MENU_STREAM, R.string.audio_context_menu_stream);
						}
					}
					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
					}
				} else if (audioService != null) {
					if (!isCurrentTrackActive() || !audioService.isPlaying()) {
						addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
					}
					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
					}
				} else {
					// Here audioService is null, so isCurrentTrackActive is false and Play is
					// always added.
					if (!isCurrentTrackActive() || !audioService.isPlaying()) {
						addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
					}
				}
				// Rewind appears whenever the bar is past zero, whether or not the service holds
				// this track.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
				}
				if (audioCacheService.isCached(getCurrentFile())) {
					addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_ABOUT:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Captures the items that updateMenuItems, refreshMenu and onPrepareOptionsMenu later
		// toggle.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoTrackMenuItem = menu.findItem(R.id.goto_current_track);

		downloadMenuItem = menu.findItem(R.id.download);
		cancelDownloadMenuItem = menu.findItem(R.id.cancel_download);
		deleteMenuItem = menu.findItem(R.id.delete);
		
		if (shareEnabled) {
			// Configure the share menu item and action provider
			final MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				final ShareActionProvider shareProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				
				// Share text is the title followed by a parenthesised list of artist, album and
				// date, each included only when non-empty and the date only when it parses, then
				// the URI. For example title T, artist A, no album and a parsed date give T (A,
				// date) and the URI; with no playlist the activity title alone is shared.
				String templateTitle = getTitle().toString();
				String templateArtist = "";
				String templateAlbum = "";
				String templateDate = "";
	
				String nowPlaying = "";
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						templateTitle = item.getTitle();
						templateArtist = item.getArtist();
						templateAlbum = item.getAlbum();
						templateDate = item.getDate();
						
						boolean hasArtist = templateArtist != null && templateArtist.length() > 0;
						boolean hasAlbum = templateAlbum != null && templateAlbum.length() > 0;
						boolean hasDate = templateDate != null && templateDate.length() > 0;
						
						nowPlaying = templateTitle;
						if (hasArtist || hasAlbum || hasDate) {
							StringBuilder sb = new StringBuilder();
							sb.append(" (");
							if (hasArtist) {
								sb.append(templateArtist);
								if (hasAlbum) {
									sb.append(", ").append(templateAlbum);
								}
								if (hasDate) {
									Date date = DateParser.parse(templateDate);
									if (date != null) {
										sb.append(", ").append(DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
									}
								}
							} else if (hasAlbum) {
								sb.append(templateAlbum);
								if (hasDate) {
									Date date = DateParser.parse(templateDate);
									if (date != null) {
										sb.append(", ").append(DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
									}
								}
							} else if (hasDate) {
								Date date = DateParser.parse(templateDate);
								if (date != null) {
									sb.append(DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
								}
							}
							sb.append(")");
							nowPlaying += sb.toString();
						}
						nowPlaying += " " + item.getUri();
					}
				} else {
					nowPlaying = templateTitle;
				}
				
				final Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, nowPlaying));

				shareProvider.setShareIntent(sendIntent);
			}
		} else {
			// With sharing off, the share item is removed from the inflated menu entirely.
			menu.removeItem(R.id.share);
		}

		// The helper's own items are added after the episode items.
		ActionBarHelper.addMenuItems(inflater, menu, true);
		return super.onCreateOptionsMenu(menu);
	}

    /**
     * Called when the Activity is about to be destroyed.
     */
	@Override
	protected void onDestroy() {
		// Helper teardown runs before the superclass; cover drawables are released only if the
		// view was set.
		ActivityLifecycleHelper.handleDestroy();
		super.onDestroy();

		if (coverImage != null) {
			coverImage.setImageDrawable(null);
			coverImage.setBackgroundDrawable(null);
			coverImage = null;
		}
	}

	
	// Catches further Intents that come in while the activity is already running.
	@Override
	protected void onNewIntent(Intent intent) {
		// Keeps the current playlist when the new intent carries none and reloads only for an
		// index other than -1; setIntent lets onStart read this intent later.
		if (intent != null) {
			setIntent(intent);
			Playlist newPlaylist = intent.getParcelableExtra("PLAYLIST");
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}
			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1) {
				loadTrack(index);
			}
		}
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        // Download, cancel, rewind and delete behave as the matching context menu entries; stop
        // sends STOP only when the service holds this playlist.
        switch (item.getItemId()) {
			case R.id.stop: {
				if (serviceHoldsThisPlaylist()) {
					startService(new Intent("com.mivorio.dev19570.app143270.audio.action.STOP", null, this, AudioService.class));
				}
				ret = true;
				break;
			}
			case R.id.preferences: {
				Intent prefsIntent = new Intent(this, PodcastPreferences.class);
				startActivity(prefsIntent);
				ret = true;
				break;
			}
			case R.id.download: {
				if (audioCacheService != null) {
					audioCacheService.startDownload(getCurrentFile(), false, false);
				} else {
					Intent i = new Intent("com.mivorio.dev19570.app143270.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
					i.putExtra("com.mivorio.dev19570.app143270.extra.FROM_URI", getCurrentFile());
					i.putExtra("com.mivorio.dev19570.app143270.extra.AUTOPLAY", false);
					startService(i);
				}
				ret = true;
				break;
			}
			case R.id.cancel_download: {
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentFile());
				}
				ret = true;
				break;
			}
			case R.id.goto_current_track: {
				if (playlist != null) {
					// Jumps to the playlist's current index, with a toast when there is none or
					// when no playlist is set.
					int currentTrack = playlist.getCurrentIndex(); 
					if (currentTrack != -1) {
						loadTrack(currentTrack);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				ret = true;
				break;
			}
			case R.id.rewind: {
				if (serviceHoldsThisPlaylist()) {
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem playing = playlist.getCurrentItem();
						if (playing != null) {
							audioCacheService.setProgress(playing.getUri(), 0);
						}
					}
					// Update progress indicator
					if (getSeekBar() != null && isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
				}
				ret = true;
				break;
			}
			case R.id.delete: {
				if (audioCacheService != null) {
					audioCacheService.deleteItem(getCurrentFile());
				} else {
					Intent i = new Intent("com.mivorio.dev19570.app143270.AudioCache.action.DELETE", null, this, AudioCacheService.class);
					i.putExtra("com.mivorio.dev19570.app143270.extra.FROM_URI", getCurrentFile());
					startService(i);
				}
				ret = true;
				break;
			}
	        default: {
	        	// Other menu items
	            if (!ActionBarHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item)) {
	            	ret = false;
	            } else {
					ret = true;
	            }
	        	break;
	        }
        }
        return ret;
    }

	@Override
	protected void onPause() {
		// The helper's beforePause and handlePause run in that order before the superclass pause.
		ActivityLifecycleHelper.beforePause();
		ActivityLifecycleHelper.handlePause();
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Recomputes every item each time the menu is prepared, overriding what refreshMenu set.
		// The go-to item shows only when the service holds this playlist and its current index is
		// set and differs from the displayed track.
		if (gotoTrackMenuItem != null) {
			if (playlist != null && audioService != null) {
				boolean enabled = playlist.isSameSource(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex(); 
				gotoTrackMenuItem.setVisible(enabled && currentTrack != -1 && currentTrack != trackIndex);
			} else {
				gotoTrackMenuItem.setVisible(false);
			}
		}
		
		if (audioCacheService != null && playlist != null) {
			String fromUri = getCurrentFile();
			AudioItem selected = playlist.getItem(trackIndex);
			boolean isStreamable = selected != null && selected.isRemote() && !audioCacheService.isCached(fromUri);
			if (downloadMenuItem != null) {
				downloadMenuItem.setVisible(isStreamable && isDownloadable(fromUri));
			}
			if (cancelDownloadMenuItem != null) {
				cancelDownloadMenuItem.setVisible(isStreamable && isQueuedOrDownloading(fromUri));
			}
			if (deleteMenuItem != null) {
				deleteMenuItem.setVisible(audioCacheService.isCached(getCurrentFile()));
			}
		} else {
			if (downloadMenuItem != null) {
				downloadMenuItem.setVisible(false);
			}
			if (cancelDownloadMenuItem != null) {
				cancelDownloadMenuItem.setVisible(false);
			}
			if (deleteMenuItem != null) {
				deleteMenuItem.setVisible(false);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}


	@Override
	protected void onResume() {
		super.onResume();
		ActivityLifecycleHelper.handleResume(this);
    }


	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}


	@Override
	protected void onStart() {
		super.onStart();

		ActivityLifecycleHelper.handleStart(this);
		
		// Reads the playlist from the intent only if none is set, so one from onNewIntent or an
		// earlier start is kept.
		if (playlist == null) {
			Intent intent = getIntent();
			playlist = intent.getParcelableExtra("PLAYLIST");
		}
		
		if (playlist != null) {
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int track = intent.getIntExtra("TRACK_INDEX", -1);
					if (track != -1) {
						loadTrack(track);
					}
				}
			}
		}

		// Load user prefs for stream vs download
		playMode = PodcastPreferences.getDefaultPlayMode(this);
		
		// Bind audio playback service
		if(!audioServiceConnected && !audioServiceBinding){
			// The flag is set before bindService; together with audioServiceConnected it stops
			// repeated starts from binding twice while a connection is pending.
			audioServiceBinding = true;
			final Intent intent = new Intent("com.mivorio.dev19570.app143270.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev19570.app143270.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		
		// Bind audio cache service
		if (!cacheServiceConnected && !cacheServiceBinding) {
			cacheServiceBinding = true;
			// Same guard for the cache service binding.
			final Intent i = new Intent("com.mivorio.dev19570.app143270.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(i, cacheServiceConnection, BIND_AUTO_CREATE);
		}
		
		// Attach broadcast receivers
        if(audioServiceReceiver == null){
        	// Each receiver is registered once per start/stop cycle; onStop unregisters and nulls
        	// it, so the next onStart registers a fresh one. This one takes player state,
        	// now-playing text, position, track and error broadcasts.
        	IntentFilter filter = new IntentFilter("com.mivorio.dev19570.app143270.broadcast.STATE_CHANGED");
        	filter.addAction("com.mivorio.dev19570.app143270.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev19570.app143270.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev19570.app143270.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev19570.app143270.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	audioServiceReceiver = new EpisodeAudioServiceReceiver(this);
        	if (audioServiceReceiver != null) {
        		registerReceiver(audioServiceReceiver, filter);
        	}
        }
        
		if (fileDownloaderReceiver == null) {
			// Download progress, completion, cancellation and error broadcasts.
			IntentFilter filter = new IntentFilter("com.mivorio.dev19570.app143270.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev19570.app143270.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev19570.app143270.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev19570.app143270.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new EpisodeFileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}
		
        if (audioCacheReceiver == null) {
        	// Cache broadcasts for downloads, status changes, deletions, cancellations, errors and
        	// loading.
        	IntentFilter filter = new IntentFilter("com.mivorio.dev19570.app143270.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev19570.app143270.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev19570.app143270.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev19570.app143270.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev19570.app143270.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev19570.app143270.AudioCache.broadcast.ERROR");
			filter.addAction("com.mivorio.dev19570.app143270.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev19570.app143270.AudioCache.broadcast.DOWNLOADING");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new EpisodeAudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
        }
        
        // bindService completes asynchronously, so on a fresh start audioService is usually still
        // null here and this call does nothing.
        updateProgress();
		
	}


	@Override
	protected void onStop() {
		// The cache is saved before unbinding, by a direct call while bound or a SAVE_CACHE intent
		// otherwise.
		super.onStop();
		
		// Save cache state
		if (audioCacheService != null) {
			audioCacheService.saveCache(AUDIO_CACHE_FILE);
		} else {
			Intent i = new Intent("com.mivorio.dev19570.app143270.AudioCache.action.SAVE_CACHE", null, this, AudioCacheService.class);
			i.putExtra("com.mivorio.dev19570.app143270.extra.FILENAME", AUDIO_CACHE_FILE);
			startService(i);
		}
		
		// Clean up service connections
		if(audioServiceConnected){
			// The binding flags are cleared along with the connection so the next onStart binds
			// again.
			unbindService(audioServiceConnection);
			audioServiceConnected = false;
			audioServiceBinding = false;
			audioService = null;
		}
		if (cacheServiceConnected) {
			unbindService(cacheServiceConnection);
			cacheServiceConnected = false;
			cacheServiceBinding = false;
			audioCacheService = null;
		}

		// Tear down broadcast receivers
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		
		// The blinking starts again when the service reconnects on the next start.
		stopTicker();

		// Dropping these cached views makes later calls look them up again.
		statusText = null;
		seekBar = null;

		// The helper's stop handling runs last, after services and receivers are released.
		ActivityLifecycleHelper.handleStop();
	}

    
}
