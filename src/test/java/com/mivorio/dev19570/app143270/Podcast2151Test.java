/*
 * Drives the podcast list screen, its episode screen, the preferences screen and the ringtone
 * service under Robolectric, and checks what reaches the screen, the files and the services.
 * Requests to the playlist manager are taken off the application's started-service queue and
 * handled at once by runPlaylistManager, so each test can assert the exact order of LOAD, EXPAND
 * and SAVE actions. Other started services never run by themselves. A test takes their intent with
 * nextStartedService and, for the audio service, hands it to the bound instance through deliver or
 * onStartCommand. Both helpers consume the queue, so an intent that one of them skips is gone for
 * later calls.
 */
package com.mivorio.dev19570.app143270;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Podcast2151Test {
    /**
     * Package prefix for the intent actions, extra keys and shared-preferences name that the app
     * builds; the assertions join it to the short names.
     */
    private static final String A = "com.mivorio.dev19570.app143270.";
    /**
     * Name of the playlist file in the app's files directory; tests check that it exists or
     * overwrite it before the list starts.
     */
    private static final String FILE = "Podcast2151_playlist.json";
    private Application app;

    /**
     * The property must be set before any activity is built, since tests use activity.audioService
     * and activity.cacheService right after setup().
     */
    @Before
    public void setUp() {
        // bindService creates the real AudioService / AudioCacheService and hands over their binders.
        System.setProperty("robolectric.bindRealServices", "true");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Cleared after each test so the setting does not carry over to other test classes run in
        // the same JVM.
        System.clearProperty("robolectric.bindRealServices");
    }

    /** Runs every request the app has sent to the playlist manager (and those that follow); returns their actions. */
    private List<String> runPlaylistManager() {
        List<String> actions = new ArrayList<String>();
        // Loops until the queue is empty after idling, since handling one request may start
        // further ones; a queue holding LOAD and then EXPAND yields [LOAD, EXPAND].
        for (Intent intent; ; ) {
            // Idling first lets pending main-thread work, such as a lifecycle callback, put its
            // intent in the queue before the queue is read.
            shadowOf(Looper.getMainLooper()).idle();
            if ((intent = shadowOf(app).getNextStartedService()) == null) {
                return actions;
            }
            // Intents for any other service are taken off the queue here and dropped.
            if (intent.getComponent().getClassName().equals(Podcast2151_PlaylistManager.class.getName())) {
                // Keeps only the text after the last dot, so an action ending in .EXPAND is
                // recorded as EXPAND.
                actions.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
                // onHandleIntent is called directly on the test thread, so the request has
                // finished before the next round of the loop.
                Robolectric.buildService(Podcast2151_PlaylistManager.class, intent).create().get().onHandleIntent(intent);
            }
        }
    }

    /**
     * Drains the started-service queue up to the first intent for the given class and returns it.
     * Intents before it are discarded, and null means none was queued, which tests use to prove
     * that no request was sent.
     */
    private Intent nextStartedService(Class<?> type) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * setup() runs create, start and resume and makes the activity visible, so the list rows exist
     * as children of the ListView.
     */
    private static ActivityController<Podcast2151> startList() {
        return Robolectric.buildActivity(Podcast2151.class).setup();
    }

    /**
     * The first start runs LOAD and then EXPAND because no file has been saved yet; after that
     * every stop writes the playlist and every start reads it back.
     */
    @Test
    public void firstStartExpandsTheTrackResourcesSavesThemAndTheNextStartLoadsTheFile() {
        ActivityController<Podcast2151> controller = startList();
        Podcast2151 activity = controller.get();
        assertEquals(Arrays.asList("LOAD", "EXPAND"), runPlaylistManager());

        ListView list = activity.getListView();
        assertEquals(3, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("Episode 3: Listener questions", text(row, R.id.episode_title));
        assertEquals("We answer the questions you sent in.", text(row, R.id.episode_subtitle));
        // The marker stays invisible because nothing is playing yet.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.episode_marker).getVisibility());
        assertTrue(new File(app.getFilesDir(), FILE).exists());
        assertEquals(PlaylistStatus.SAVED, Podcast2151_PlaylistManager.getStatus(app));

        // Leaving saves the playlist; coming back loads the saved file, and so does a new screen.
        controller.pause().stop();
        assertEquals(Arrays.asList("SAVE"), runPlaylistManager());
        // Kept so it can be compared with what later loads from the file.
        Playlist expanded = activity.playlist;
        controller.restart().start().resume();
        assertEquals(Arrays.asList("LOAD", "SAVE"), runPlaylistManager());
        // Reference inequality proves the playlist was rebuilt from the file and not kept across
        // the restart, while isIdenticalTo proves nothing was lost.
        assertTrue(activity.playlist != expanded && activity.playlist.isIdenticalTo(expanded));
        controller.pause().stop().destroy();
        // Drains the requests from shutting down the first screen, so the next assertion sees only
        // the second screen's requests.
        runPlaylistManager();
        Podcast2151 second = startList().get();
        // No EXPAND here: a fresh screen is served from the saved file alone.
        assertEquals(Arrays.asList("LOAD", "SAVE"), runPlaylistManager());
        assertTrue(second.playlist.isIdenticalTo(expanded));
        // Row 2 holds the oldest episode, the opposite end from row 0.
        assertEquals("Episode 1: Welcome", text(second.getListView().getChildAt(2), R.id.episode_title));
    }

    /**
     * Two bad files each force a new expansion. The first is well formed, but its timestamp of 1
     * and empty item list mark it as out of date. The second is cut off in the middle of its JSON.
     */
    @Test
    public void staleOrBrokenFileIsExpandedAgain() throws Exception {
        try (FileOutputStream out = app.openFileOutput(FILE, Context.MODE_PRIVATE)) {
            out.write("{\"timestamp\":1,\"id\":\"Podcast2151/podcast_playlist_143270_19570_2151\",\"items\":[]}".getBytes("UTF-8"));
        }
        ActivityController<Podcast2151> first = startList();
        assertEquals(Arrays.asList("LOAD", "EXPAND"), runPlaylistManager());
        // The expansion also rewrote the file in place of the stale one.
        assertEquals(PlaylistStatus.SAVED, Podcast2151_PlaylistManager.getStatus(app));
        first.pause().stop().destroy();
        // Runs the first screen's pending save now, so it cannot overwrite the truncated file
        // written next.
        runPlaylistManager();

        try (FileOutputStream out = app.openFileOutput(FILE, Context.MODE_PRIVATE)) {
            out.write("{\"timestamp\":".getBytes("UTF-8"));
        }
        Podcast2151 activity = startList().get();
        assertEquals(Arrays.asList("LOAD", "EXPAND"), runPlaylistManager());
        // All three episodes come back from the expansion despite the unreadable file.
        assertEquals(3, activity.getListAdapter().getCount());
    }

    /**
     * Starting from off, three clicks step through one track, all tracks and back to off. At each
     * step the toast, the list's playlist, the bound audio service and the stored preference must
     * all agree.
     */
    @Test
    public void repeatButtonCyclesOffOneAllOffAndStoresTheMode() {
        Podcast2151 activity = startList().get();
        runPlaylistManager();
        String[] toasts = {"Repeating the current episode", "Repeating all episodes", "Repeat is off"};
        RepeatMode[] modes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.indicator_repeat_box).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(modes[i], activity.playlist.getRepeatMode());
            assertEquals(modes[i], activity.audioService.getRepeatMode());
            // The mode is stored under the prefixed SoundBoardActivity preferences name as the
            // enum constant's name, for example ONE_TRACK.
            assertEquals(modes[i].name(), app.getSharedPreferences(A + "SoundBoardActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", null));
        }
    }

    /**
     * Builds the context menu that the list would show for the row at position, passing position
     * as both row and id with no target view. Returns the item with the given title, or null if
     * the menu lacks it.
     */
    private MenuItem contextItem(Podcast2151 activity, int position, String title) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, activity.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, position));
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /**
     * Stream hands the playlist to the audio service before sending PLAY, and Download queues the
     * episode with the file downloader without autoplay.
     */
    @Test
    public void contextMenuStreamsThroughTheAudioServiceAndDownloadsThroughTheCache() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Podcast2151 activity = startList().get();
        runPlaylistManager();
        // The menu for this row offers Stream but has no Play entry.
        assertNull(contextItem(activity, 1, "Play"));

        activity.onContextItemSelected(contextItem(activity, 1, "Stream"));
        Intent play = nextStartedService(AudioService.class);
        assertEquals(A + "audio.action.PLAY", play.getAction());
        assertEquals(1, play.getIntExtra(A + "extra.TRACK_INDEX", -1));
        // The service already holds this list's source before the PLAY intent itself has been
        // handled.
        assertTrue(activity.playlist.isSameSource(activity.audioService.getPlaylist()));
        // Robolectric does not deliver started-service intents, so the test hands PLAY to the
        // bound service itself and then idles so the list redraws its marker.
        activity.audioService.onStartCommand(play, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.getListView().getChildAt(1).findViewById(R.id.episode_marker).getVisibility());

        activity.onContextItemSelected(contextItem(activity, 2, "Download"));
        Intent download = nextStartedService(FileDownloader.class);
        assertEquals(activity.playlist.getUriAt(2), download.getStringExtra(A + "extra.FROM_URI"));
        // The default of true would make this fail if the extra were missing, so it proves
        // AUTOPLAY is sent as false.
        assertFalse(download.getBooleanExtra(A + "extra.AUTOPLAY", true));
        // The cache service records the request as queued right away, keyed by the episode's URI.
        assertEquals(CacheStatus.QUEUED, activity.cacheService.getStatus(activity.playlist.getUriAt(2)));
    }

    /**
     * Covers the go-to-current-track menu and the next button in three states: nothing playing,
     * the service holding another list, and the service holding this list.
     */
    @Test
    public void nextMovesTheSelectionOrTheServiceAndMenuGoesToTheCurrentTrack() {
        Podcast2151 activity = startList().get();
        runPlaylistManager();
        ListView list = activity.getListView();
        shadowOf(activity).clickMenuItem(R.id.goto_current_track);
        // With nothing playing, the menu opens no screen and shows a toast instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No track is playing", ShadowToast.getTextOfLatestToast());

        // While the service holds another source, next only moves this list's selection.
        activity.audioService.setPlaylist(new PlaylistBuilder("Other/list", "").build());
        activity.findViewById(R.id.next).performClick();
        activity.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two clicks on next leave this list's own selection at index 1.
        assertEquals(1, activity.playlist.getCurrentIndex());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.episode_marker).getVisibility());
        // null proves that next sent nothing to the service while it held another source.
        assertNull(nextStartedService(AudioService.class));

        // Streaming row 2 makes the service hold this list, so next is now forwarded as a NEXT
        // command.
        activity.onContextItemSelected(contextItem(activity, 2, "Stream"));
        assertEquals(A + "audio.action.PLAY", nextStartedService(AudioService.class).getAction());
        activity.findViewById(R.id.next).performClick();
        assertEquals(A + "audio.action.NEXT", nextStartedService(AudioService.class).getAction());

        // The NEXT intent was only taken off the queue and never handed to the service, so the
        // current track is still 2.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.goto_current_track));
        Intent episode = shadowOf(activity).getNextStartedActivity();
        assertEquals(Podcast2151_Episode.class.getName(), episode.getComponent().getClassName());
        assertEquals(2, episode.getIntExtra("TRACK_INDEX", -1));
        // The episode screen receives the whole playlist as a parcelable extra together with the
        // index.
        assertTrue(activity.playlist.isIdenticalTo((Playlist) episode.getParcelableExtra("PLAYLIST")));

        assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
        // Refresh expands the tracks again without loading the file first.
        assertEquals(Arrays.asList("EXPAND"), runPlaylistManager());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.preferences));
        assertEquals(PodcastPreferences.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Media for the list's three episodes, so AudioService can prepare them. */
    private static void episodeMedia(Playlist playlist) {
        // Gives each episode URI a 60000 ms duration and a 100 ms preparation delay in
        // ShadowMediaPlayer; without registered media the player has no data for the URI and
        // cannot prepare it.
        for (int i = 0; i < playlist.size(); i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(playlist.getUriAt(i)), new ShadowMediaPlayer.MediaInfo(60000, 100));
        }
    }

    /**
     * Hands a command to the bound audio service and advances the main looper by 200 ms. That
     * covers the 100 ms preparation delay set by episodeMedia, so playback has started by the time
     * this returns.
     */
    private void deliver(Podcast2151 activity, Intent command) {
        activity.audioService.onStartCommand(command, 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Play on the bottom strip, with no track chosen, starts the first episode.
     */
    @Test
    public void stripPlayOnAFreshListPlaysTheFirstEpisode() {
        Podcast2151 activity = startList().get();
        runPlaylistManager();
        episodeMedia(activity.playlist);
        activity.findViewById(R.id.play).performClick();
        deliver(activity, nextStartedService(AudioService.class));
        assertEquals(PlaybackState.Playing, activity.audioService.getState());
        assertEquals(0, activity.audioService.getTrackIndex());
        assertEquals(View.VISIBLE, activity.getListView().getChildAt(0).findViewById(R.id.episode_marker).getVisibility());
    }

    /**
     * Playback started on the episode screen must be what the list's menu opens when the user
     * comes back to the list.
     */
    @Test
    public void goToCurrentTrackFollowsPlaybackStartedOnTheEpisodeScreen() {
        ActivityController<Podcast2151> list = startList();
        Podcast2151 activity = list.get();
        runPlaylistManager();
        episodeMedia(activity.playlist);
        // Clicking row 1 starts the episode screen, and the started intent is used to build that
        // activity.
        shadowOf(activity.getListView()).performItemClick(1);
        ActivityController<Podcast2151_Episode> episode = Robolectric.buildActivity(Podcast2151_Episode.class,
                shadowOf(activity).getNextStartedActivity());
        // Pause, setup and stop are interleaved as in a real switch between screens, so the list
        // stops only after the episode screen has started.
        list.pause();
        episode.setup();
        list.stop();
        runPlaylistManager();
        episode.get().findViewById(R.id.play).performClick();
        // The episode screen's command is delivered through the list's audio service reference,
        // which then reports index 1.
        deliver(activity, nextStartedService(AudioService.class));
        assertEquals(1, activity.audioService.getTrackIndex());

        // Coming back runs the reverse order: the episode pauses, the list resumes, and only then
        // is the episode destroyed.
        episode.pause();
        list.restart().start().resume();
        episode.stop().destroy();
        runPlaylistManager();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.goto_current_track));
        // The menu now opens the episode screen at the index that was played from the other
        // screen.
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("TRACK_INDEX", -1));
    }

    /**
     * With no stored preference, the default play mode is STREAM and its preference shows the
     * summary Stream.
     */
    @Test
    public void preferencesShowTheDefaultPlayModeStream() {
        PodcastPreferences prefs = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        assertEquals("Stream", prefs.findPreference("DEFAULT_PLAY_MODE").getSummary().toString());
        assertEquals(PlayMode.STREAM, PodcastPreferences.getDefaultPlayMode(prefs));
    }

    /**
     * Checks two features triggered directly. A context item shows the first episode's tag
     * metadata in a dialog, and the ringtone service registers a local file as an alarm sound.
     */
    @Test
    public void switchedOffTrackInfoAndSetAsSoundWorkWhenCalled() throws Exception {
        Podcast2151 activity = startList().get();
        runPlaylistManager();
        String uri = activity.playlist.getUriAt(0);
        ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tagged title");
        ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tagged artist");
        // The item is built by hand and passed straight to onContextItemSelected, without building
        // the menu.
        RoboMenuItem info = new RoboMenuItem(0);
        info.setGroupId(6);
        activity.onContextItemSelected(info);
        TextView title = null;
        // Polls for up to 100 rounds of 20 ms, about two seconds of wall-clock time, idling the
        // main looper each round. The dialog's title view is not found right away, and the sleep
        // gives work off the main thread time to finish.
        for (int i = 0; i < 100 && title == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            title = ShadowDialog.getLatestDialog().findViewById(R.id.title_text);
        }
        assertEquals("Tagged title", title.getText().toString());
        assertEquals("Tagged artist", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.artist_text)).getText().toString());

        // Three bytes are enough, since only the file's length is checked later.
        File sound = new File(app.getFilesDir(), "bell.mp3");
        try (FileOutputStream out = new FileOutputStream(sound)) {
            out.write(new byte[] {1, 2, 3});
        }
        AudioItemBuilder b = new AudioItemBuilder();
        // Key and URL are both the local path and the type is FILE, so the item refers to the file
        // just written.
        b.key = b.url = sound.getPath();
        b.title = "Bell";
        b.type = SourceType.FILE;
        Intent request = new Intent(app, SetRingtoneService.class).putExtra(A + "SetRingtoneService.AUDIO_ITEM", b.build())
                .putExtra(A + "SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_ALARM);
        // Registers Sounds under the media authority, so MediaStore inserts made by the service
        // end up in Sounds.inserted.
        Robolectric.setupContentProvider(Sounds.class, "media");
        // Called directly on the test thread; the service's result is seen only through its last
        // broadcast and the values it inserted.
        Robolectric.buildService(SetRingtoneService.class).create().get().onHandleIntent(request);
        assertTrue(shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction().endsWith("RINGTONE_SET"));
        assertEquals("Bell", Sounds.inserted.getAsString(MediaStore.MediaColumns.TITLE));
        assertTrue(Sounds.inserted.getAsBoolean(MediaStore.Audio.AudioColumns.IS_ALARM));
        // The DATA column names a file holding the same three bytes.
        assertEquals(3, new File(Sounds.inserted.getAsString(MediaStore.MediaColumns.DATA)).length());
    }

    /** The device's MediaStore: records the sound the service registers. */
    public static class Sounds extends ContentProvider {
        /**
         * Last ContentValues passed to insert. It is static and never reset, so it holds whatever
         * the latest insert in the JVM wrote.
         */
        static ContentValues inserted;
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return "audio/mpeg"; }
        /**
         * Records the values and answers with the given URI plus row id 7, so the caller gets a
         * non-null result.
         */
        public Uri insert(Uri u, ContentValues v) { inserted = v; return Uri.withAppendedPath(u, "7"); }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
