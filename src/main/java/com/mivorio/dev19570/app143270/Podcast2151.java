/*
 * Shows the podcast's episodes in a list and acts as the controller for two bound services:
 * AudioService, which plays tracks, and AudioCacheService, which downloads and tracks cached
 * files. The playlist is either built locally or loaded and expanded by the
 * Podcast2151_PlaylistManager service, whose answers come back as broadcasts to a receiver
 * registered in onStart. onStart binds both services and registers four receivers, and onStop
 * undoes all of it in a fixed order. Each row has a context menu built from cache status and
 * player state in onCreateContextMenu and handled in onContextItemSelected. Track info is fetched
 * in steps: a menu action stores pendingItem and shows a progress dialog, onPrepareDialog starts a
 * background task, and the info fields then fill the track info dialog. Scroll position is kept in
 * activity preferences, and dialog and status state are kept in the instance-state bundle.
 */
package com.mivorio.dev19570.app143270;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class Podcast2151 extends SherlockListActivity implements View.OnClickListener {
    /**
     * -1 means the theme is not resolved yet; onCreate fills it from ActionBarHelper. The same
     * value is used to look up the app title for share-text fallbacks.
     */
    int themeId = -1;
    /**
     * The one filename sent with the load, expand and save intents to the playlist manager. All
     * three must agree, or a saved playlist would never be found by a later load.
     */
    private static final String PLAYLIST_FILENAME = "Podcast2151_playlist.json";
    static final String CACHE_FILENAME = "Podcast2151_cache.dat";
    /**
     * Prefixed with "Podcast2151/" to form the playlist name in both expandPlaylist and onCreate,
     * so an expanded playlist and a locally built one carry the same name.
     */
    private static final String PLAYLIST_UUID = "podcast_playlist_143270_19570_2151";
    /**
     * Given to PlaylistBuilder in both places a playlist is built here, so both kinds of playlist
     * record the same item class name.
     */
    private static final String ITEM_CLASS_NAME = "com.mivorio.dev19570.app143270.Podcast2151_Episode";

    /**
     * Context-menu group ids. onCreateContextMenu adds each entry with one of these as its group
     * and the list position as its item id, and onContextItemSelected switches on the group. The
     * values must stay distinct because the group alone picks the action.
     */
    private static final int CONTEXT_MENU_GROUP_RINGTONE = 1;
    private static final int CONTEXT_MENU_GROUP_NOTIFICATION = 2;
    private static final int CONTEXT_MENU_GROUP_ALARM = 3;
    private static final int CONTEXT_MENU_GROUP_SHARE = 4;
    private static final int CONTEXT_MENU_GROUP_INFO = 6;
    private static final int CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_MENU_GROUP_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_GROUP_STREAM = 14;
    private static final int CONTEXT_MENU_GROUP_PLAY = 15;
    private static final int CONTEXT_MENU_GROUP_PAUSE = 16;
    private static final int CONTEXT_MENU_GROUP_STOP = 17;
    private static final int CONTEXT_MENU_GROUP_REWIND = 18;
    private static final int CONTEXT_MENU_GROUP_DELETE_FILE = 19;

    /**
     * Dialog ids for the managed-dialog calls: showDialog, onCreateDialog and onPrepareDialog all
     * switch on them.
     */
    static final int ABOUT_DIALOG_ID = 0;
    static final int TRACK_INFO_DIALOG_ID = 2;
    static final int PROGRESS_DIALOG_ID = 3;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate. Renaming one loses
     * that value across a configuration change. INFO_PENDING_ITEM_KEY holds pendingItem as a
     * Parcelable.
     */
    private static final String INFO_SHOWING_KEY = "ShowingTrackInfo";
    private static final String INFO_PENDING_ITEM_KEY = "GettingTrackInfo";
    private static final String INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String INFO_YEAR_KEY = "TrackInfoYear";
    private static final String INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private static final String INFO_SCROLL_Y_KEY = "TrackInfoScrollY";

    /**
     * Flags saved in onSaveInstanceState and read back in onCreate, so the refresh action, a
     * pending spinner and the expandable state survive recreation.
     */
    private static final String START_PROGRESS_KEY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_KEY = "NeedRefreshAction";
    private static final String PLAYLIST_EXPANDABLE_KEY = "PlaylistIsExpandable";
    private static final String STATUS_TEXT_KEY = "StatusText";

    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000, which fits in an int and widens to long when
     * passed to loadPlaylist as the maximum playlist age.
     */
    private static final int ONE_DAY_IN_MILLISECS = 86400000;

    /**
     * Created once per activity instance. The same objects are passed to bindService and later to
     * unbindService, which needs the identical connection to unbind.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection(this);
    /**
     * Receivers are null while unregistered. onStart creates and registers one only when it is
     * null, and onStop unregisters it and sets it back to null, so each one is registered at most
     * once between start and stop.
     */
    private PodcastSetRingtoneReceiver ringtoneReceiver = null;
    private PodcastAudioServiceReceiver audioReceiver = null;
    private PodcastAudioCacheServiceReceiver cacheReceiver = null;
    private PodcastPlaylistManagerReceiver playlistReceiver = null;
    /**
     * List view state from onRestoreInstanceState. onResume applies it once and clears it.
     */
    private Parcelable listState = null;
    /**
     * Added to list positions to turn them into playlist indices, both in the context-menu
     * handlers and in onListItemClick.
     */
    private int playlistOffset = 0;
    private boolean playlistExpandable = false;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set when the playlist is
     * expandable.
     */
    private boolean needRefreshAction = false;
    /**
     * Set true in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig = false;
    /**
     * Records that the refresh spinner was requested before the refresh menu item existed.
     * onCreateOptionsMenu shows the spinner once the item is there, and the flag is kept across
     * recreation.
     */
    private boolean progressPending = false;

    /**
     * Read from PodcastPreferences again on every onStart.
     */
    private PlayMode playMode = PlayMode.STREAM;

    /**
     * One Toast reused by setRepeatMode. Repeated repeat-mode taps change its text and show it
     * again instead of stacking new toasts.
     */
    private Toast toast = null;

    /**
     * Keys in this activity's private preferences. saveListState writes all four, and
     * refreshListAdapter reads LIST_INDEX and LIST_TOP back to restore the scroll position.
     */
    private static final String PLAYER_STATE = "playerState";
    private static final String LIST_INDEX = "listIndex";
    private static final String LIST_TOP = "listTop";

    private static final String CURRENT_TRACK = "currentTrack";

    /**
     * Null until the audio service connection supplies it, and cleared in onDestroy. Callers here
     * check it for null before use.
     */
    AudioService audioService = null;

    /**
     * serviceBinding marks a bind call in flight, so startAudioService and playTrack do not bind
     * twice. onStop unbinds only when serviceBound is set and then clears both flags.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * Checked before setAsSound runs for the alarm, notification and ringtone menu groups.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    boolean pendingInfo = false;

    /**
     * The item whose info is being fetched. It is set before the progress dialog is shown, read in
     * onPrepareDialog to pick a task, and saved in the bundle so a recreated activity can resume
     * the fetch.
     */
    AudioItem pendingItem;
    /**
     * Created on the UI thread when the activity is constructed. onPrepareDialog uses it to post
     * error runnables so they run after the method returns.
     */
    private final Handler handler = new Handler();
    /**
     * The info task started by onPrepareDialog. onDestroy cancels it.
     */
    Cancelable runningTask = null;

    private View trackInfoView;
    /**
     * Track info shown by onPrepareDialog and carried across recreation through the INFO_* bundle
     * keys. An empty or null field hides its row.
     */
    boolean showingTrackInfo;
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    int trackInfoScrollY = 0;

    /**
     * Bound cache service plus flags that work like serviceBound and serviceBinding. onStart binds
     * at most once, and onStop unbinds.
     */
    AudioCacheService cacheService = null;
    boolean cacheBound = false;
    private boolean cacheBinding = false;
    CacheLoadTask cacheTask = null;

    private RepeatingTask cacheCallback = new RepeatingTask(new CacheRefreshCallback(this));

    /**
     * Null until onCreate builds it or a loaded playlist is delivered. Most methods check it
     * before use.
     */
    Playlist playlist;

    AudioCacheStore playbackListener = null;

    /**
     * The refresh menu item, or null when the menu is not built or the refresh item was removed.
     * showRefreshProgress falls back to progressPending when it is null.
     */
    private MenuItem refreshItem = null;
    private TextView titleView = null;
    /**
     * The last text given to setTrackTitle, saved in the bundle and re-applied in onCreate.
     */
    private String statusText = null;
    SeekBar seekBar = null;
    TextView currentTimeView = null;
    private ImageView albumArtView = null;

    private static final String LIST_STATE_KEY = "listState";

    Runnable refreshRunnable = new RefreshRunnable(this);

    /**
     * Builds the share text for one item. With a title the result is "title (artist, album, year)
     * uri", where the parentheses list only the fields that are not empty, in that order and
     * separated by commas. Without a title the result is the URI alone. For example, title "Ep 3",
     * no artist, album "Talks" and a year DateParser cannot read give "Ep 3 (Talks, year) uri"
     * before the listening_to format is applied.
     */
    private String buildItemTitle(AudioItem item) {
        String title = "";
        if (item != null) {
            String itemTitle = item.getTitle();
            if (itemTitle == null || itemTitle.length() <= 0) {
                // itemTitle is reused only to test the URI. title stays empty unless the URI has
                // text.
                itemTitle = item.getUri();
                if (itemTitle != null && itemTitle.length() > 0) {
                    title = item.getUri();
                }
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getDate();
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                // Parentheses are added only when at least one of artist, album and year is
                // present, so "Ep 3" with no fields becomes "Ep 3 uri".
                if (haveArtist || haveAlbum || haveYear) {
                    itemTitle = itemTitle + " (";
                    if (haveArtist) {
                        itemTitle = itemTitle + artist;
                        if (haveAlbum) {
                            itemTitle = itemTitle + ", " + album;
                        }
                        if (haveYear) {
                            // The year string is parsed by DateParser and shown as an abbreviated
                            // date; text it cannot parse is shown as it is.
                            Date yearAsDate = DateParser.parse(year);
                            itemTitle = itemTitle + ", " + (yearAsDate == null ? year : DateUtils.formatDateTime(this, yearAsDate.getTime(), (DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL)));
                        }
                    } else if (haveAlbum) {
                        itemTitle = itemTitle + album;
                        if (haveYear) {
                            Date yearAsDate = DateParser.parse(year);
                            itemTitle = itemTitle + ", " + (yearAsDate == null ? year : DateUtils.formatDateTime(this, yearAsDate.getTime(), (DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL)));
                        }
                    } else if (haveYear) {
                        Date yearAsDate = DateParser.parse(year);
                        itemTitle = itemTitle + (yearAsDate == null ? year : DateUtils.formatDateTime(this, yearAsDate.getTime(), (DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL)));
                    }
                    itemTitle = itemTitle + ")";
                }
                if (itemTitle.length() > 0) {
                    itemTitle = itemTitle + " ";
                }
                itemTitle = itemTitle + item.getUri();
                title = itemTitle;
            }
        }
        // Empty when the item has neither title nor URI, so callers can use the app title.
        return title.length() > 0 ? getString(R.string.listening_to, title) : title;
    }

    /**
     * Checks, in order, that external storage is mounted, that the playlist exists and holds a
     * valid item, that the item is not a live stream, and that a ringtone is not being set on a
     * device with no phone radio. It then starts SetRingtoneService with the item, the playlist
     * folder and the sound type. The receiver registered in onStart listens for that service's
     * RINGTONE_SET and ERROR broadcasts.
     */
    private void setAsSound(int position, int type) {
        String state = Environment.getExternalStorageState();
        if ( Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                // An index out of range leaves item null, which leads to the could-not-get-item
                // toast.
                if ( playlist.isValidIndex(position) ) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if ( item.getTrackType().isLiveStream() ) {
                        // Live streams can't be used as sounds
                        Toast.makeText(Podcast2151.this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        boolean wifi = false;
                        // PHONE_TYPE_NONE is treated as a Wi-Fi-only device. If the
                        // TelephonyManager is null, wifi stays false and a ringtone is allowed.
                        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                        if ( tm != null ) {
                            if ( tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE ) {
                                wifi = true;
                            }
                            else {
                                wifi = false;
                            }
                        }
                        // Only the ringtone type is refused on such devices. Notification and
                        // alarm sounds go on to the service.
                        if ( wifi && type == RingtoneManager.TYPE_RINGTONE ) {
                            Toast.makeText(Podcast2151.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            // Get the item and set the ringtone or sound
                            Intent serviceIntent = new Intent(Podcast2151.this, SetRingtoneService.class);
                            serviceIntent.putExtra("com.mivorio.dev19570.app143270.SetRingtoneService.AUDIO_ITEM", item);
                            serviceIntent.putExtra("com.mivorio.dev19570.app143270.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            serviceIntent.putExtra("com.mivorio.dev19570.app143270.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(serviceIntent);
                        }
                    }
                } else {
                    // Could not get selected item. Bad data
                    Toast.makeText(Podcast2151.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                // No data. Bad data
                Toast.makeText(Podcast2151.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Podcast2151.this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the stored playlist. The answer arrives as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to PodcastPlaylistManagerReceiver. maxAge is
     * sent in milliseconds.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev19570.app143270.Podcast2151.PlaylistManager.action.LOAD", null, this, Podcast2151_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev19570.app143270.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // onCreate passes 0 when track info is showing or pending and ONE_DAY_IN_MILLISECS
        // otherwise. onRestart always passes one day.
        intent.putExtra("com.mivorio.dev19570.app143270.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the EpisodeListAdapter on the first call and afterwards only swaps in the current
     * playlist. The cache store is replaced only with a non-null service, because onStop sets it
     * to null on its own. The scroll position saved by saveListState is then restored, defaulting
     * to the top of the list.
     */
    void refreshListAdapter(ListView playlistView) {
        // set tracks to adapter
        if ( playlistView != null ) {
            if ( getListAdapter() == null ) {
                setListAdapter(new EpisodeListAdapter(this, playlist, cacheService));
            } else {
                EpisodeListAdapter listAdapter = (EpisodeListAdapter)getListAdapter();
                if ( listAdapter != null ) {
                    listAdapter.setPlaylist(playlist);
                    if ( cacheService != null ) {
                        listAdapter.setCacheStore(cacheService);
                    }
                }
            }
            // fetch persisted state
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if ( prefs != null ) {
                // restore list state
                int listIndex = prefs.getInt(LIST_INDEX, 0);
                int listTop = prefs.getInt(LIST_TOP, 0);
                // listTop is the saved pixel offset of the first visible row. Saved values 12 and
                // -30 put row 12 at the top, shifted 30 px above the list edge as before.
                getListView().setSelectionFromTop(listIndex, listTop);
            }
        }
    }

    /**
     * Applies the mode to the service and the playlist when each exists, stores its enum name
     * under REPEAT_MODE with a synchronous commit, and shows the message through the shared toast.
     * A null or empty message, as the options-menu paths pass, shows nothing.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if ( audioService != null ) {
            audioService.setRepeatMode(mode);
        }
        if ( playlist != null ) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences appPrefs = getSharedPreferences("com.mivorio.dev19570.app143270.SoundBoardActivity", Context.MODE_PRIVATE);
        if ( appPrefs != null ) {
            SharedPreferences.Editor appPrefsEditor = appPrefs.edit();
            if ( appPrefsEditor != null ) {
                appPrefsEditor.putString("REPEAT_MODE", mode.name());
                appPrefsEditor.commit();
            }
        }
        if ( message != null && message.length() > 0 ) {
            if ( message != null && message.length() > 0 ) {
                if ( toast == null ) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if ( toast != null ) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    /**
     * Stores the text in statusText so it survives recreation. The TextView is looked up lazily
     * and cached; playTrack and onStop null the cache so the next call looks it up again.
     */
    void setTrackTitle(String newTitle) {
        statusText = newTitle;
        if ( titleView == null ) {
            titleView = (TextView)findViewById(R.id.track_title);
        }
        if ( titleView != null ) {
            titleView.setText(newTitle);
        }
    }

    // True when the cache service has a file on disk for the given URI.
    boolean hasCachedFile(String uri) {
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Makes position the playlist's current index, reads the item through the adapter, and hands
     * the playlist to the service before sending the play action with the track index. When the
     * cache service holds a saved position for the item's URI, SEEK_TO asks the service to resume
     * there.
     */
    private void playTrack(int position) {
        if ( playlist != null ) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if ( item != null && audioService != null ) {
            audioService.setPlaylist(playlist);
            audioService.reset();
            audioService.setActive(true);
            Intent trackIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            trackIntent.putExtra("com.mivorio.dev19570.app143270.extra.TRACK_INDEX", position);
            if ( cacheService != null ) {
                int lastPosition = cacheService.getProgress(item.getUri());
                // SEEK_TO is added only for a non-negative saved progress. A negative value leaves
                // the extra out.
                if ( lastPosition >= 0 ) {
                    trackIntent.putExtra("com.mivorio.dev19570.app143270.extra.SEEK_TO", lastPosition);
                }
            }
            startService(trackIntent);
            titleView = null;
            // The service is started first and bound afterwards only if it is not already bound.
            // serviceBinding stops startAudioService from binding a second time.
            if ( !serviceBound ) {
                serviceBinding = true;
                bindService(trackIntent, audioConnection, BIND_AUTO_CREATE);
            }
        }
    }

    // Hands the new playlist to the audio service, keeping its current track and repeat mode
    // when the service is playing the same source.
    void syncServicePlaylist(Playlist newPlaylist) {
        if ( audioService != null && newPlaylist != null ) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if ( oldPlaylist != null ) {
                Playlist.checkState();
                // When the service already holds this very playlist object, the index mapping is
                // skipped but the repeat mode is still copied.
                if ( oldPlaylist != newPlaylist ) {
                    // A playlist from another source leaves the service untouched.
                    if ( !oldPlaylist.isSameSource(newPlaylist) ) {
                        return;
                    }
                    int index = oldPlaylist.getCurrentIndex();
                    // The old index counts only if it points at the item the service is playing.
                    // Otherwise the playing item is looked up in the new list, first as an item
                    // and then by URI, and -1 means it was not found.
                    if ( index == -1 || !AudioItem.isSameItem(oldPlaylist.getItem(index), audioService.getCurrentItem()) ) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if ( currentItem != null ) {
                            index = newPlaylist.indexOfItem(currentItem);
                            if ( index == -1 ) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one out of range is not applied, so the new playlist keeps
                    // its own current index.
                    if ( newPlaylist.isValidIndex(index) ) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes the service's repeat mode. When the service held no
                // playlist, it gets the new one as it is.
                newPlaylist.setRepeatMode(audioService.getRepeatMode());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.reset();
        }
    }

    /**
     * Maps the three RingtoneManager types to their localized labels for toast text. Any other
     * value throws IllegalArgumentException; setAsSound passes only these three.
     */
    private String soundTypeName(int type) {
        String name = "";
        switch (type) {
            case RingtoneManager.TYPE_ALARM: {
                name = getString(R.string.alarm_sound);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                name = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_RINGTONE: {
                name = getString(R.string.ringtone);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return name;
    }

    /**
     * Sends the manager an EXPAND request with a template playlist (name, manual mode, playback
     * order, repeat off, item class), the five resource array ids for files, titles, descriptions
     * and types, the save filename and SAVE_AFTER_EXPANDING set to true, then shows the refresh
     * spinner. The result comes back as a PLAYLIST_EXPANDED or ERROR broadcast to
     * playlistReceiver.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev19570.app143270.Podcast2151.PlaylistManager.action.EXPAND", null, this, Podcast2151_PlaylistManager.class);

        PlaylistBuilder builder = new PlaylistBuilder(this);

        Playlist template = builder.setName("Podcast2151/" + PLAYLIST_UUID)
                .setMode(PlaylistMode.MANUAL)
                .setPlaybackOrder(getPlaybackOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setItemClassName(ITEM_CLASS_NAME)
                .build();

        if ( template != null ) {
            intent.putExtra("com.mivorio.dev19570.app143270.PlaylistManager.extra.PLAYLIST", template);
            intent.putExtra("com.mivorio.dev19570.app143270.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast2151_track_files);
            intent.putExtra("com.mivorio.dev19570.app143270.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast2151_track_titles);
            intent.putExtra("com.mivorio.dev19570.app143270.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast2151_track_descriptions);
            intent.putExtra("com.mivorio.dev19570.app143270.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast2151_track_types);
            intent.putExtra("com.mivorio.dev19570.app143270.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.mivorio.dev19570.app143270.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * Supplies the playback order to both playlist builders and to the shuffle indicator handler.
     */
    final PlaybackOrder getPlaybackOrder() {
        PlaybackOrder order = PlaybackOrder.SEQUENTIAL;
        if ( order == null ) {
            if ( playlist != null ) {
                order = playlist.getPlaybackOrder();
            } else if ( audioService != null ) {
                order = audioService.getPlaybackOrder();
            } else {
                order = PlaybackOrder.SEQUENTIAL;
            }
        }
        return order;
    }

    /**
     * Saves the first visible position and the pixel top of the first child row, or 0 when the
     * list has no rows, then the playback state name and current index when a playlist exists. It
     * runs from onPause and before a refresh, so the list returns to the same place after the
     * adapter is refilled.
     */
    private void saveListState() {
        int listIndex = getListView().getFirstVisiblePosition();
        View listView = getListView().getChildAt(0);
        int listTop = listView == null ? 0 : listView.getTop();
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if ( prefs != null ) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if ( prefsEditor != null ) {
                // save list state
                prefsEditor.putInt(LIST_INDEX, listIndex);
                prefsEditor.putInt(LIST_TOP, listTop);

                // save play state
                if ( playlist != null ) {
                    prefsEditor.putString(PLAYER_STATE, playlist.getPlaybackState().name());
                    prefsEditor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                }

                // complete changes
                prefsEditor.commit();
            }
        }
    }

    /**
     * True only when the service holds a playlist from the same source as this one. Transport
     * buttons and PodcastAudioServiceReceiver use it to choose between driving the service and
     * only moving the local selection.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSameSource(audioService.getPlaylist());
    }

    /**
     * Handles the transport buttons. Play hands the playlist to the service and starts it at the
     * current index, or at 0 with no playlist, using the same PLAYER_TYPE extra as
     * startAudioService. Pause and stop only send their action.
     */
    @Override
    public void onClick(View v) {
        if ( v != null ) {
            int id = v.getId();
            if ( id == R.id.play ) {
                if ( audioService != null ) {
                    audioService.setPlaylist(playlist);
                    audioService.reset();
                    Intent trackIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    trackIntent.putExtra("com.mivorio.dev19570.app143270.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    trackIntent.putExtra("com.mivorio.dev19570.app143270.extra.PLAYER_TYPE", 2);
                    startService(trackIntent);
                }
            } else if ( id == R.id.pause ) {
                if ( audioService != null ) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if ( id == R.id.stop ) {
                if ( audioService != null ) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if ( id == R.id.prev ) {
                // When the service is playing this playlist, previous goes to the service.
                // Otherwise only the local selection moves, and the adapter is told so the
                // highlighted row follows.
                if ( isPlayingPlaylist() ) {
                    // Previous track
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if ( playlist != null ) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if ( adapter != null ) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // No current selection. Bad data
                    Toast.makeText(Podcast2151.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if ( id == R.id.next ) {
                if ( isPlayingPlaylist() ) {
                    // Next track
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if ( playlist != null ) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if ( adapter != null ) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // No current selection. Bad data
                    Toast.makeText(Podcast2151.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if ( id == R.id.indicator_shuffle_box ) {
                if ( getPlaybackOrder() == PlaybackOrder.SEQUENTIAL ) {
                    PlaybackOrder order = PlaybackOrder.SHUFFLE;
                } else {
                    PlaybackOrder order = PlaybackOrder.SEQUENTIAL;
                }
            } else if ( id == R.id.indicator_repeat_box ) {
                // The repeat box cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again. The
                // current mode comes from the playlist, else from the service, else OFF.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : audioService != null ? audioService.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
                    case ALL_TRACKS: {
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case OFF: {
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // ActivityLifecycleHelper sees the back press before the default handling finishes the
        // activity.
        ActivityLifecycleHelper.handleBackPressed(this);
        super.onBackPressed();
    }

    /**
     * The item id is the list position set by onCreateContextMenu, and adding playlistOffset turns
     * it into a playlist index. An id of -1 or an unknown group goes to the superclass. Each case
     * ends with break, so exactly one action runs.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        Intent shareIntent = null;
        int itemId = item.getItemId();
        if (itemId != -1) {
            int position = itemId + playlistOffset;
            switch (item.getGroupId()) {
                // The sound groups call setAsSound only when their allowed flag is set.
                case CONTEXT_MENU_GROUP_ALARM: {
                    if (alarmAllowed)
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                }
                break;
                case CONTEXT_MENU_GROUP_NOTIFICATION: {
                    if (notificationAllowed)
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
                case CONTEXT_MENU_GROUP_RINGTONE: {
                    if (ringtoneAllowed)
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
                // Shares the item text from buildItemTitle, falling back to the app title when the
                // item has neither title nor URI. Nothing is started when the item or the playlist
                // is missing.
                case CONTEXT_MENU_GROUP_SHARE: {
                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(position);
                            if (selectedItem != null) {
                                String title = buildItemTitle(selectedItem);
                                if (title.length() == 0) {
                                    title = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, title);
                            } else {
                                // Could not get selected item. Bad data
                                Toast.makeText(Podcast2151.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // No data. Bad data
                            Toast.makeText(Podcast2151.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                }
                break;
                // Info stores the item and shows the progress dialog. onPrepareDialog then starts
                // the fetch for pendingItem.
                case CONTEXT_MENU_GROUP_INFO: {
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            selectedItem.getTrackType().isLiveStream();
                            pendingItem = selectedItem;
                            showDialog(PROGRESS_DIALOG_ID);
                        }
                    }
                }
                break;
                // Play goes through playTrack, which also resumes from any saved cache progress.
                case CONTEXT_MENU_GROUP_PLAY: {
                    playTrack(position);
                }
                break;
                // Pause and stop act only when the item is the current track of a playlist the
                // service is playing from the same source. reset and setActive run before the
                // intent is sent.
                case CONTEXT_MENU_GROUP_PAUSE: {
                    if (audioService != null) {
                        boolean currentSong = playlist != null && playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (currentSong) {
                            audioService.reset();
                            audioService.setActive(true);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                }
                break;
                case CONTEXT_MENU_GROUP_STOP: {
                    if (audioService != null) {
                        boolean currentSong = playlist != null && playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (currentSong) {
                            audioService.reset();
                            audioService.setActive(true);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                }
                break;
                // Rewinding the current track seeks the player to 0 and clears the saved progress.
                // For any other track only the saved progress is cleared, which needs the cache
                // service. The adapter is refreshed so the row's progress updates.
                case CONTEXT_MENU_GROUP_REWIND: {
                    if (audioService != null && playlist != null) {
                        boolean updated = false;
                        boolean playing = playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (playing) {
                            audioService.reset();
                            audioService.setActive(true);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUriAt(position), 0);
                            }
                            updated = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUriAt(position), 0);
                            updated = true;
                        }
                        if (updated) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
                // Cancelling needs a bound cache service. When the service is unbound, nothing
                // happens.
                case CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD: {
                    if (playlist != null && cacheService != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            String fromUri = selectedItem.getUri();
                            cacheService.cancelDownload(fromUri);
                        }
                    }
                }
                break;
                // With the cache service bound the file is deleted by a direct call. Otherwise a
                // DELETE intent starts the service with the URI.
                case CONTEXT_MENU_GROUP_DELETE_FILE: {
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(selectedItem.getUri());
                            } else {
                                Intent serviceIntent = new Intent("com.mivorio.dev19570.app143270.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev19570.app143270.extra.FROM_URI", selectedItem.getUri());
                                startService(serviceIntent);
                            }
                        }
                    }
                }
                break;
                // Downloads only remote items that are not live streams, either by a direct call
                // or through a DOWNLOAD intent. This case and the next differ only in the third
                // startDownload argument and the AUTOPLAY extra.
                case CONTEXT_MENU_GROUP_DOWNLOAD: {
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null && selectedItem.isRemote()) {
                            if (!selectedItem.getTrackType().isLiveStream()) { // live streams can't be downloaded
                                if (cacheService != null) {
                                    cacheService.startDownload(selectedItem.getUri(), false, false);
                                } else {
                                    Intent serviceIntent = new Intent("com.mivorio.dev19570.app143270.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                    serviceIntent.putExtra("com.mivorio.dev19570.app143270.extra.FROM_URI", selectedItem.getUri());
                                    serviceIntent.putExtra("com.mivorio.dev19570.app143270.extra.AUTOPLAY", false);
                                    startService(serviceIntent);
                                }
                            }
                        }
                    }
                }
                break;
                case CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY: {
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null && selectedItem.isRemote()) {
                            if (!selectedItem.getTrackType().isLiveStream()) { // live streams can't be downloaded
                                if (cacheService != null) {
                                    cacheService.startDownload(selectedItem.getUri(), false, true);
                                } else {
                                    Intent serviceIntent = new Intent("com.mivorio.dev19570.app143270.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                    serviceIntent.putExtra("com.mivorio.dev19570.app143270.extra.FROM_URI", selectedItem.getUri());
                                    serviceIntent.putExtra("com.mivorio.dev19570.app143270.extra.AUTOPLAY", true);
                                    startService(serviceIntent);
                                }
                            }
                        }
                    }
                }
                break;
                // Stream takes the same playTrack path as Play.
                case CONTEXT_MENU_GROUP_STREAM: {
                    playTrack(position);
                }
                break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        if ( themeId == -1 ) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if ( actionBar != null ) {
            ActionBarHelper.setupActionBar(actionBar);
            ActionBarHelper.applyTheme(themeId);
        }

        ListView playlistView = getListView();

        registerForContextMenu(playlistView);

        if ( savedInstanceState != null ) {
            showingTrackInfo = savedInstanceState.getBoolean(INFO_SHOWING_KEY);
            pendingItem = savedInstanceState.getParcelable(INFO_PENDING_ITEM_KEY);
            infoTitle = savedInstanceState.getString(INFO_TITLE_KEY);
            infoAlbum = savedInstanceState.getString(INFO_ALBUM_KEY);
            infoArtist = savedInstanceState.getString(INFO_ARTIST_KEY);
            infoYear = savedInstanceState.getString(INFO_YEAR_KEY);
            infoShoutcast = savedInstanceState.getString(INFO_SHOUTCAST_KEY);
            infoDescription = savedInstanceState.getString(INFO_DESCRIPTION_KEY);
            trackInfoScrollY = savedInstanceState.getInt(INFO_SCROLL_Y_KEY, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean(START_PROGRESS_KEY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_KEY);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE_KEY);
        }
        // True when the info dialog was open or an info fetch was in progress before recreation.
        boolean trackInfoIsPending = showingTrackInfo || pendingItem != null;

        // Now restart what we were doing before
        if ( !Podcast2151_PlaylistManager.isLoadingOrExpanding(this) ) {
            // An expandable playlist is loaded from the saved file, and the list fills when the
            // loaded broadcast arrives. Otherwise a playlist is built locally here and the adapter
            // filled at once.
            playlistExpandable = Playlist.isExpandable(this);
            if (playlistExpandable) {
                needRefreshAction = true;

                // The playlist manager is idle, so load the saved playlist.
                long maxAgeMillis = showingTrackInfo || trackInfoIsPending ? 0 : ONE_DAY_IN_MILLISECS;
                loadPlaylist(maxAgeMillis);
            } else {
                PlaylistBuilder builder = new PlaylistBuilder(this);
                playlist = builder.setName("Podcast2151/" + PLAYLIST_UUID)
                        .setContext(this)
                        .setMode(PlaylistMode.MANUAL)
                        .setPlaybackOrder(getPlaybackOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setItemClassName(ITEM_CLASS_NAME)
                        .build();
                refreshListAdapter(playlistView);
            }
        } else {
            // With the manager busy, nothing new is started. A fresh start recomputes the flags,
            // while a recreation keeps the ones from the bundle, and the spinner is requested when
            // an expansion is running.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this);
            }
            if (Podcast2151_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // While this activity is in front, the volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.handleCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

        StartupHelper.init(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + playlistOffset;

        boolean positionValid = playlist != null && playlist.isValidIndex(position);

        AudioItem item = positionValid ? playlist.getItem(position) : null;
        if ( positionValid ) {
            if ( item != null ) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if ( cacheService != null ) {
                // The first branch covers remote, downloadable items that are not cached, and
                // builds options from their cache status. The second covers local, stream-only or
                // cached items, and builds options from the playlist's playback state.
                if ( item != null && item.isRemote() && !item.isStreamOnly() && !cacheService.isCached(item.getUri()) ) {
                    boolean showDownloadActions = false;
                    String uri = item.getUri();
                    if ( cacheService != null ) {
                        CacheStatus status = cacheService.getStatus(uri);
                        // Download is offered unless the item is queued, downloading, downloaded
                        // or playing, and Download and Play is also hidden while streaming. So a
                        // STREAMING item gets only Download.
                        showDownloadActions = status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
                    }
                    if ( showDownloadActions ) {
                        uri = item.getUri();
                        if ( cacheService.getStatus(uri) != CacheStatus.STREAMING ) {
                            menu.add(CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY, info.position, 0, R.string.audio_context_menu_download_and_play);
                        }
                        menu.add(CONTEXT_MENU_GROUP_DOWNLOAD, info.position, 0, R.string.audio_context_menu_download);
                    }
                    uri = item.getUri();
                    showDownloadActions = false;
                    if ( cacheService != null ) {
                        CacheStatus status = cacheService.getStatus(uri);
                        // Cancel download appears only while the status is DOWNLOADING.
                        showDownloadActions = status == CacheStatus.DOWNLOADING;
                    }
                    if ( showDownloadActions ) {
                        menu.add(CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    uri = item.getUri();
                    showDownloadActions = false;
                    if ( cacheService != null ) {
                        CacheStatus status = cacheService.getStatus(uri);
                        // Stream is offered unless the item is streaming, downloading, downloaded
                        // or playing. A QUEUED item therefore gets Stream but not Download.
                        showDownloadActions = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
                    }
                    if ( showDownloadActions ) {
                        menu.add(CONTEXT_MENU_GROUP_STREAM, info.position, 0, R.string.audio_context_menu_stream);
                    }
                    // The row is the current song when the service holds a same-source playlist
                    // and this index is its current one.
                    boolean currentSong = audioService != null && playlist.isSameSource(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position);
                    if (currentSong && audioService.isPlaying()) {
                        menu.add(CONTEXT_MENU_GROUP_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
                    }
                    // Stop is shown for a playing or paused current song, with Rewind when the
                    // player position is above 0. For other rows Rewind depends on the cached
                    // progress instead.
                    if (currentSong && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(CONTEXT_MENU_GROUP_STOP, info.position, 0, R.string.audio_context_menu_stop);
                        int last = audioService == null ? 0 : audioService.getPosition();
                        if (last > 0) {
                            menu.add(CONTEXT_MENU_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        int last = cacheService.getProgress(item.getUri());
                        if (last > 0) {
                            menu.add(CONTEXT_MENU_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                } else {
                    boolean currentSong = audioService != null && playlist.isSameSource(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position);
                    // This branch reads the playlist's playback state. Play is shown unless the
                    // current song is Playing, Pause for Playing or Preparing, and Stop for any
                    // state but Stopped.
                    PlaybackState state = playlist.getPlaybackState();
                    if (!currentSong || state != PlaybackState.Playing) {
                        menu.add(CONTEXT_MENU_GROUP_PLAY, info.position, 0, R.string.audio_context_menu_play);
                    }
                    if (currentSong) {
                        if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
                            menu.add(CONTEXT_MENU_GROUP_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != PlaybackState.Stopped) {
                            menu.add(CONTEXT_MENU_GROUP_STOP, info.position, 0, R.string.audio_context_menu_stop);
                        }
                        int last = audioService == null ? 0 : audioService.getPosition();
                        if (last > 0) {
                            menu.add(CONTEXT_MENU_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        int last = cacheService.getProgress(item.getUri());
                        if (last > 0) {
                            menu.add(CONTEXT_MENU_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    // Delete appears only when the cache service reports the URI as cached.
                    if (item != null && cacheService.isCached(item.getUri())) {
                        menu.add(CONTEXT_MENU_GROUP_DELETE_FILE, info.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if ( shareEnabled ) {
                menu.add(CONTEXT_MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder;
        switch ( id ) {
            case ABOUT_DIALOG_ID: {
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            }
            case PROGRESS_DIALOG_ID: {
                ProgressDialog progressDialog = new ProgressDialog(Podcast2151.this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListener(this));
                break;
            }
            case TRACK_INFO_DIALOG_ID: {
                LayoutInflater factory = LayoutInflater.from(Podcast2151.this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                builder = new AlertDialog.Builder(Podcast2151.this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new InfoOkListener(this))
                        .setOnCancelListener(new InfoCancelListener(this));

                dialog = builder.create();
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if ( shareMenuEnabled ) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if ( shareItem != null ) {
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider) shareItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu, true);

        // The refresh item is kept only when needRefreshAction is set. A spinner requested before
        // the menu existed is shown now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if ( progressPending ) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.handleDestroy();
        super.onDestroy();

        if ( runningTask != null ) {
            runningTask.cancel(true);
            runningTask = null;
        }

        pendingItem = null;

        audioService = null;

        if ( albumArtView != null ) {
            // Replace bitmap data to force garbage collection
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if ( position + playlistOffset >= 0 ) {
            Intent intent = new Intent(Podcast2151.this, Podcast2151_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // keeps activity stack clean
            intent.putExtra("TRACK_INDEX", position + playlistOffset);
            intent.putExtra("PLAYLIST", playlist);
            startActivity(intent);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items not handled here, such as the shuffle entries, repeat entries with no playlist and
     * unknown ids, go to ActionBarHelper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.share: {
                startActivity(buildShareIntent());
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved before expanding, so refreshListAdapter can restore
                // it when the expanded list arrives.
                saveListState();
                expandPlaylist();
                break;
            }
            case R.id.preferences: {
                Intent intent = new Intent(Podcast2151.this, PodcastPreferences.class);
                startActivity(intent);
                break;
            }
            case R.id.stop: {
                if ( audioService != null ) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            }
            case R.id.goto_current_track: {
                // Uses the same test as onPrepareOptionsMenu, so a stale menu still gets the
                // no-current-track toast.
                boolean playingPlaylist = playlist != null && audioService != null && playlist.isSameSource(audioService.getPlaylist());
                int currentTrackIndex = playlist == null ? -1 : playlist.getCurrentIndex();
                if (currentTrackIndex != -1 && playingPlaylist) {
                    Intent itemActivityIntent = new Intent(this, Podcast2151_Episode.class);
                    itemActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // keeps activity stack clean
                    itemActivityIntent.putExtra("TRACK_INDEX", currentTrackIndex);
                    itemActivityIntent.putExtra("PLAYLIST", playlist);
                    startActivity(itemActivityIntent);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.shuffle_mode_on: {
                result = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                result = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if ( playlist != null ) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    result = false;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if ( playlist != null ) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    result = false;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if ( playlist != null ) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    result = false;
                }
                break;
            }
            default: {
                result = false;
                break;
            }
        }
        if ( !result ) {
            if ( ActionBarHelper.handleMenuItem(this, item) ) {
                result = true;
            } else {
                result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    @Override
    protected void onPause() {
        // Lifecycle helper calls run before super.onPause. The list position is saved afterwards
        // so the next start can restore it.
        ActivityLifecycleHelper.beforePause();

        ActivityLifecycleHelper.handlePause();

        super.onPause();

        saveListState();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if ( id == TRACK_INFO_DIALOG_ID ) {
            if ( showingTrackInfo && trackInfoView != null ) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if ( titleText != null ) {
                    if ( infoTitle != null && infoTitle.length() > 0 ) {
                        titleText.setText(infoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (infoArtist != null && infoArtist.length() > 0) {
                    if ( artistHeading != null ) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if ( artistLine != null ) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if ( artistText != null ) {
                        artistText.setText(infoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if ( artistHeading != null ) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if ( artistLine != null ) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if ( artistText != null ) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (infoAlbum != null && infoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if ( albumText != null ) {
                        albumText.setText(infoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if ( albumHeading != null ) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if ( albumLine != null ) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if ( albumText != null ) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (infoYear != null && infoYear.length() > 0) {
                    if ( yearHeading != null ) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if ( yearLine != null ) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if ( yearText != null ) {
                        yearText.setText(infoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if ( yearHeading != null ) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if ( yearLine != null ) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if ( yearText != null ) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (infoShoutcast != null && infoShoutcast.length() > 0) {
                    if ( shoutcastHeading != null ) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if ( shoutcastLine != null ) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if ( shoutcastText != null ) {
                        shoutcastText.setText(infoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if ( shoutcastHeading != null ) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if ( shoutcastLine != null ) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if ( shoutcastText != null ) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (infoDescription != null && infoDescription.length() > 0) {
                    if ( descriptionHeading != null ) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if ( descriptionLine != null ) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if ( descriptionText != null ) {
                        descriptionText.setText(infoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if ( scroller != null ) {
                            // Scrolling is posted to the ScrollView so it runs after the layout
                            // pass for the new text.
                            scroller.post(new ScrollToBottomRunnable(this, scroller));
                        }
                    }
                } else {
                    if ( descriptionHeading != null ) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if ( descriptionLine != null ) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if ( descriptionText != null ) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if ( id == PROGRESS_DIALOG_ID ) {
            // Each time the progress dialog is shown, a new fetch task starts for pendingItem.
            // Live streams use StreamInfoTask, assets use AssetInfoTask on an opened asset
            // descriptor, and anything else uses MetadataTask on the URI.
            if (pendingItem != null) {
                AudioItem item = pendingItem;
                if (item.getTrackType().isLiveStream()) {
                    pendingItem = item;
                    TrackInfoResultCallback callback = new TrackInfoResultCallback(Podcast2151.this, item);
                    runningTask = new StreamInfoTask(callback);
                    ((StreamInfoTask) runningTask).execute(item.getUri());
                } else {
                    pendingItem = item;
                    TrackInfoCallback callback = new TrackInfoCallback(Podcast2151.this, item);
                    if (item.isAsset()) {
                        runningTask = new AssetInfoTask(callback);
                        try {
                            String filename = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // A non-empty folder is prefixed to the URI, so folder "audio" and URI
                            // "ep1.mp3" open "audio/ep1.mp3". A null or empty folder opens the URI
                            // as it is.
                            if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                            AssetFileDescriptor file = getAssets().openFd(filename);
                            ((AssetInfoTask) runningTask).execute(file);
                        } catch (IOException e) {
                            // If the asset cannot be opened, the task and pending item are
                            // cleared, and the error runnable is posted so it runs after this
                            // method returns.
                            e.printStackTrace();
                            runningTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new PostErrorRunnable(this, item));
                            }
                        }
                    } else {
                        runningTask = new MetadataTask(callback);
                        ((MetadataTask) runningTask).execute(item.getUri());
                    }
                }
            } else {
                // With no pending item, for example after recreation without one, the no-item
                // runnable is posted instead of starting a task.
                if (handler != null) {
                    handler.post(new PostNoItemRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Go to current track is visible only when the service plays a playlist from this source
        // and the playlist has a current index.
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean showItem = playlist != null && audioService != null && playlist.isSameSource(audioService.getPlaylist());
            int trackIndex = playlist == null ? -1 : playlist.getCurrentIndex();
            item.setVisible(showItem && trackIndex != -1);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed on restart. EXPANDED status expands again and
        // SAVED reloads with a one-day age limit; any other status does nothing.
        if ( playlistExpandable ) {
            ActivityLifecycleHelper.handleRestart();
            PlaylistStatus status = Podcast2151_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(ONE_DAY_IN_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, after the list adapter has been set up.
        listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and then cleared, so a later resume does not jump back to an old position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityLifecycleHelper.handleResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being kept for a configuration change. onPause clears the
        // mark.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save list state
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE_KEY, listState);

        if ( pendingItem != null ) {
            outState.putParcelable(INFO_PENDING_ITEM_KEY, pendingItem);
        }
        outState.putBoolean(INFO_SHOWING_KEY, showingTrackInfo);
        if ( showingTrackInfo && trackInfoView != null ) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if ( scrollView != null ) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(INFO_SCROLL_Y_KEY, trackInfoScrollY);
            }
        }
        outState.putString(INFO_TITLE_KEY, infoTitle);
        outState.putString(INFO_ALBUM_KEY, infoAlbum);
        outState.putString(INFO_ARTIST_KEY, infoArtist);
        outState.putString(INFO_YEAR_KEY, infoYear);
        outState.putString(INFO_SHOUTCAST_KEY, infoShoutcast);
        outState.putString(INFO_DESCRIPTION_KEY, infoDescription);
        outState.putBoolean(START_PROGRESS_KEY, progressPending);
        outState.putBoolean(NEED_REFRESH_KEY, needRefreshAction);
        outState.putBoolean(PLAYLIST_EXPANDABLE_KEY, playlistExpandable);
        outState.putString(STATUS_TEXT_KEY, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.handleStart(this);

        getSupportActionBar();
        playMode = PodcastPreferences.getDefaultPlayMode(this);

        // Get the audio service. The song list doubles as the controller.
        startAudioService();

        // The binding flag stops a second bind while the first one has not connected yet.
        if ( !cacheBound && !cacheBinding ) {
            cacheBinding = true;
            Intent serviceIntent = new Intent("com.mivorio.dev19570.app143270.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(serviceIntent, cacheConnection, BIND_AUTO_CREATE);
        }

        if ( cacheReceiver == null ) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev19570.app143270.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev19570.app143270.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev19570.app143270.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev19570.app143270.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev19570.app143270.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev19570.app143270.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev19570.app143270.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new PodcastAudioCacheServiceReceiver(this);
            if ( cacheReceiver != null ) {
                registerReceiver(cacheReceiver, filter);
            }
        }

        if ( audioReceiver == null ) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev19570.app143270.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev19570.app143270.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev19570.app143270.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev19570.app143270.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev19570.app143270.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new PodcastAudioServiceReceiver(this);
            if ( audioReceiver != null ) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if ( ringtoneReceiver == null ) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev19570.app143270.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev19570.app143270.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new PodcastSetRingtoneReceiver(this);
            if ( ringtoneReceiver != null ) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if ( playlistReceiver == null ) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev19570.app143270.Podcast2151.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev19570.app143270.Podcast2151.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev19570.app143270.Podcast2151.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev19570.app143270.Podcast2151.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev19570.app143270.Podcast2151.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PodcastPlaylistManagerReceiver(this);
            if ( playlistReceiver != null ) {
                registerReceiver(playlistReceiver, filter);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if ( playlistExpandable && !Podcast2151_PlaylistManager.isSavingOrExpanding(this) ) {
            savePlaylist();
        }

        if ( cacheTask != null ) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if ( serviceBound ) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // The adapter drops its cache store before the cache service is unbound, so it does not
        // keep using an unbound service.
        EpisodeListAdapter adapter = (EpisodeListAdapter)getListAdapter();
        if ( adapter != null ) {
            adapter.setCacheStore(null);
        }

        if ( cacheBound ) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBinding = false;
        }

        if ( cacheReceiver != null ) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        if ( audioReceiver != null ) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if ( ringtoneReceiver != null ) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if ( playlistReceiver != null ) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Views are looked up again after the next start, and hiding the spinner also clears
        // progressPending.
        titleView = null;
        seekBar = null;
        hideRefreshProgress();

        ActivityLifecycleHelper.handleStop();
    }

    /**
     * While the service is active, the text is the listening_to form of its now-playing text plus
     * the current item's URI. An empty text or one equal to the no_track string is skipped.
     * Otherwise the playlist's current item goes through buildItemTitle. An empty result falls
     * back to the app title.
     */
    private Intent buildShareIntent() {
        String title = "";
        if (audioService != null && audioService.isActive()) {
            String track = audioService.getNowPlayingText();
            if ((track != null && track.length() > 0) &&
                    !track.equals(getString(R.string.no_track))) {
                title = getString(R.string.listening_to, track);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                // The space is added only when there is text before the URI.
                if (title.length() > 0) {
                    title += " ";
                }
                title += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            title = buildItemTitle(playlist.getCurrentItem());
        }
        if (title.length() == 0) {
            title = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, title);

        return shareIntent;
    }

    /**
     * With the refresh item present, the spinner is shown and the pending flag cleared. Without
     * it, the request is remembered for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if ( refreshItem  != null ) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Removes the spinner if the item exists and always clears the pending flag.
     */
    final void hideRefreshProgress() {
        if ( refreshItem  != null ) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Sends the current playlist to the manager under the shared filename. Completion arrives as a
     * PLAYLIST_SAVED or ERROR broadcast.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev19570.app143270.Podcast2151.PlaylistManager.action.SAVE", null, this, Podcast2151_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev19570.app143270.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev19570.app143270.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    /**
     * Only binds, with the START action and the same PLAYER_TYPE value that onClick sends.
     * playTrack and the play button start the service itself.
     */
    final void startAudioService() {
        if ( !serviceBound && !serviceBinding ) {
            serviceBinding = true;
            Intent serviceIntent = new Intent("com.mivorio.dev19570.app143270.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev19570.app143270.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
        }
    }
}
