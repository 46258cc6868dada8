/*
 * Robolectric tests of AudioService playback on ShadowMediaPlayer. They cover play, pause, resume
 * and stop, a seek made before prepare, track advance and repeat, next and previous, and errors.
 * They also cover live streams resolved from a .pls served by a local HttpServer. setUp starts
 * real AudioCacheService and AudioService instances bound through the shadow application, installs
 * a three-episode playlist, and records every broadcast of interest. Time only moves when the main
 * looper is idled, so each command is followed by an idle long enough to cover the 100 ms prepare
 * delay.
 */
package com.mivorio.dev19570.app143270;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Prefix for every AudioService action, broadcast and extra name used here.
     */
    static final String A = "com.mivorio.dev19570.app143270.";
    /**
     * Every matching broadcast in arrival order; the assertions read it through extras().
     */
    private final List<Intent> sent = new ArrayList<>();
    private AudioCacheService cache;
    private AudioService service;
    private Playlist playlist;

    /** A playlist "pod" of three 5-second episodes (100 ms to prepare), key kN, uri http://h/epN.mp3. */
    static Playlist playlist(SourceType type, String... uris) {
        Playlist p = new Playlist();
        p.id = "pod";
        for (int i = 0; i < uris.length; i++) {
            AudioItemBuilder b = new AudioItemBuilder();
            // Keys k0, k1 and so on are what the CURRENT_ITEM assertions compare against.
            b.key = "k" + i;
            b.url = uris[i];
            b.title = "Episode " + i;
            b.description = "About " + i;
            b.type = type;
            p.items.add(b.build());
            // Registers each uri with ShadowMediaPlayer as 5000 ms long with a 100 ms prepare
            // delay; a source with no registered media info has nothing for the shadow player to
            // play.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uris[i]), new ShadowMediaPlayer.MediaInfo(5000, 100));
        }
        return p;
    }

    /** Real AudioCacheService and AudioService, bound the way the screens bind them. */
    static AudioService startServices(Application app) {
        // The cache service is registered under its START action intent, so AudioService's bind to
        // that intent reaches this instance.
        AudioCacheService acs = Robolectric.buildService(AudioCacheService.class).create().get();
        // Binding returns a WeakBinder around the live instance, so AudioService uses the same
        // cache object that the tests later query.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(A + "AudioCache.action.START", null, app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), new WeakBinder(acs));
        AudioService s = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(A + "audio.action.START", null, app, AudioService.class),
                new ComponentName(app, AudioService.class), new WeakBinder(s));
        // Idling delivers the service connections; after this, service.cacheService is set.
        shadowOf(Looper.getMainLooper()).idle();
        return s;
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        service = startServices(app);
        cache = service.cacheService;
        playlist = playlist(SourceType.URI, "http://h/ep0.mp3", "http://h/ep1.mp3", "http://h/ep2.mp3");
        service.setPlaylist(playlist);
        IntentFilter filter = new IntentFilter();
        for (String b : new String[] {"STATE_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED", "ERROR", "NOW_PLAYING_TEXT_CHANGED"}) {
            filter.addAction(A + "broadcast." + b);
        }
        // An intent's categories must all appear in the filter, so adding CATEGORY_DEFAULT lets
        // broadcasts that carry it still match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, filter);
    }

    /**
     * Sends an action as a start command with a track index and PLAYER_TYPE 2, then idles 200 ms,
     * which covers the 100 ms prepare.
     */
    private void command(String action, int index) {
        service.onStartCommand(new Intent(A + "audio.action." + action, null, service, AudioService.class)
                .putExtra(A + "extra.TRACK_INDEX", index).putExtra(A + "extra.PLAYER_TYPE", 2), 0, 1);
        idle(200);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Collects one extra from each broadcast of a given type; an AudioItem becomes its key and any
     * other value its string form, "null" when absent.
     */
    private List<String> extras(String broadcast, String extra) {
        List<String> values = new ArrayList<>();
        for (Intent i : sent) {
            if (i.getAction().equals(A + "broadcast." + broadcast)) {
                Object value = i.getExtras().get(A + "extra." + extra);
                values.add(value instanceof AudioItem ? ((AudioItem) value).getKey() : String.valueOf(value));
            }
        }
        return values;
    }

    @Test
    public void playPreparesAndPlaysTheItemAndReportsPositions() {
        command("PLAY", 1);
        assertEquals(PlaybackState.Playing, service.getState());
        assertTrue(service.isPlaying());
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals(PlaybackState.Playing, playlist.getPlaybackState());
        // Two STATE_CHANGED broadcasts: Preparing when the source is set, and Playing once it is
        // prepared.
        assertEquals("[Preparing, Playing]", extras("STATE_CHANGED", "STATE").toString());
        assertEquals("[2, 2]", extras("STATE_CHANGED", "PLAYER_TYPE").toString());
        assertEquals("[k1, k1]", extras("STATE_CHANGED", "CURRENT_ITEM").toString());
        assertEquals("[1]", extras("TRACK_CHANGED", "TRACK_INDEX").toString());
        // Playing a URI item marks it STREAMING in the cache.
        assertEquals(CacheStatus.STREAMING, cache.getStatus("http://h/ep1.mp3"));

        // Two seconds of looper time let the periodic position broadcasts fire; the last must be
        // at least 1900 ms.
        idle(2000);
        List<String> positions = extras("POSITION_CHANGED", "SEEK_POSITION");
        assertTrue(positions.toString(), positions.size() >= 2 && Integer.parseInt(positions.get(positions.size() - 1)) >= 1900);
        assertEquals("http://h/ep1.mp3", extras("POSITION_CHANGED", "FILE").get(0));
        // The cache also records the position as progress for that URI.
        assertTrue(cache.getProgress("http://h/ep1.mp3") >= 1900);
        assertEquals("Episode 1", service.getNowPlayingText());
    }

    @Test
    public void pauseResumesWhereItStoppedAndStopEnds() {
        command("PLAY", 0);
        idle(1000);
        command("PAUSE", -1);
        assertEquals(PlaybackState.Paused, service.getState());
        assertTrue(service.isPaused());
        assertEquals(CacheStatus.PAUSED, cache.getStatus("http://h/ep0.mp3"));
        int paused = service.getPosition();
        // The position must not move while paused, even as two seconds pass.
        idle(2000);
        assertEquals(paused, service.getPosition());

        // PLAY on the same index resumes instead of restarting, so the position does not fall
        // below the paused one.
        command("PLAY", 0);
        assertTrue(service.isPlaying());
        assertTrue(service.getPosition() >= paused);

        command("STOP", -1);
        assertEquals(PlaybackState.Stopped, service.getState());
        assertFalse(service.isPlaying());
        assertEquals(CacheStatus.STOPPED, cache.getStatus("http://h/ep0.mp3"));
        // Resuming goes straight to Playing, with no second Preparing.
        assertEquals("[Preparing, Playing, Paused, Playing, Stopped]", extras("STATE_CHANGED", "STATE").toString());
        assertEquals(service.getString(R.string.no_track), service.getNowPlayingText());
    }

    @Test
    public void seekBeforePreparedIsAppliedOnPrepare() {
        // This intent has no PLAYER_TYPE, and seekTo is called before any idling, so the seek
        // arrives while the player is still preparing.
        service.onStartCommand(new Intent(A + "audio.action.PLAY").putExtra(A + "extra.TRACK_INDEX", 0), 0, 1);
        service.seekTo(3000);
        idle(200);
        // The held seek is applied once prepared: a 3000 ms target gives a position of at least
        // 3000.
        assertTrue(service.getPosition() >= 3000);
    }

    @Test
    public void finishedTrackAdvancesAndTheListEndStops() {
        command("PLAY", 1);
        // Track 1 lasts 5000 ms after its 100 ms prepare; 200 ms plus 5000 ms of idling puts
        // playback past its end and on to track 2.
        idle(5000);
        assertEquals(2, service.getTrackIndex());
        assertEquals(PlaybackState.Playing, service.getState());
        // A finished track's saved progress resets to 0.
        assertEquals(0, cache.getProgress("http://h/ep1.mp3"));

        // Another 5200 ms lets the last track finish; with no next track, playback stops and the
        // current index becomes -1.
        idle(5200);
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals(-1, playlist.getCurrentIndex());
        // Only 1 and 2 appear, so stopping at the end of the list sends no TRACK_CHANGED.
        assertEquals("[1, 2]", extras("TRACK_CHANGED", "TRACK_INDEX").toString());
    }

    @Test
    public void repeatOneTrackPlaysTheSameTrackAgain() {
        // ONE_TRACK replays index 2 instead of stopping at the end of the list, which shows as a
        // second Preparing and Playing pair.
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        command("PLAY", 2);
        idle(5200);
        assertEquals(2, service.getTrackIndex());
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("[Preparing, Playing, Preparing, Playing]", extras("STATE_CHANGED", "STATE").toString());
    }

    @Test
    public void nextAndPreviousMoveThroughThePlaylist() {
        command("PLAY", 0);
        service.onStartCommand(new Intent(service.getNextAction()), 0, 2);
        idle(200);
        assertEquals(1, service.getTrackIndex());
        assertTrue(service.isPlaying());
        // Moving on marks the previous item STOPPED in the cache.
        assertEquals(CacheStatus.STOPPED, cache.getStatus("http://h/ep0.mp3"));
        service.onStartCommand(new Intent(service.getPreviousAction()), 0, 3);
        idle(200);
        assertEquals(0, service.getTrackIndex());
        assertEquals("[0, 1, 0]", extras("TRACK_CHANGED", "TRACK_INDEX").toString());
    }

    @Test
    public void badSourceAndPlaybackErrorAreBroadcastAndStop() {
        // Setting ep0 as the source throws an IOException, which the service reports as
        // error_accessing_audio_file before stopping.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://h/ep0.mp3"), new IOException("gone"));
        command("PLAY", 0);
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals("[" + service.getString(R.string.error_accessing_audio_file) + "]", extras("ERROR", "ERROR_MESSAGE").toString());

        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 100);
        // An error with what 1 and extra 0 fires 1000 ms into ep1, while it is already playing.
        info.scheduleErrorAtOffset(1000, 1, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://h/ep1.mp3"), info);
        command("PLAY", 1);
        assertTrue(service.isPlaying());
        idle(1500);
        assertEquals(PlaybackState.Stopped, service.getState());
        // The playback error adds a second message to the first one.
        assertEquals(2, extras("ERROR", "ERROR_MESSAGE").size());
    }

    /** Serves /radio.pls (File1=/live), /dead.pls (File1=/gone, a 404) and the ICY stream /live. */
    private static HttpServer radio() throws IOException {
        // Port 0 picks a free port; base is read back before the contexts are created, so the .pls
        // bodies can hold absolute URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Each .pls is served as audio/x-scpls, which UrlResolveTask's scpls check reads as a
        // playlist.
        for (String pls : new String[] {"radio", "dead"}) {
            server.createContext("/" + pls + ".pls", ex -> {
                byte[] body = ("[playlist]\nFile1=" + base + (pls.equals("radio") ? "/live" : "/gone") + "\n").getBytes();
                ex.getResponseHeaders().set("Content-Type", "audio/x-scpls");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
        }
        server.createContext("/live", ex -> {
            // With icy-metaint 16, every 16 audio bytes are followed by a length byte counted in
            // 16s; 2 means 32 bytes, the 19-character StreamTitle plus 13 zero bytes of padding.
            ex.getResponseHeaders().set("icy-name", "Radio");
            ex.getResponseHeaders().set("icy-metaint", "16");
            // Length 0 makes HttpExchange use chunked transfer with no fixed size, as a live
            // stream has.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(new byte[16]);
                out.write(2);
                out.write("StreamTitle='Song';\0\0\0\0\0\0\0\0\0\0\0\0\0".getBytes());
            } catch (IOException e) {
                // client hung up after the headers
            }
        });
        server.createContext("/gone", ex -> {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        return server;
    }

    /** Plays the live stream at base + pls until its title shows or an error arrives. */
    private void playLive(String base, String pls) throws InterruptedException {
        playlist = playlist(SourceType.STREAM, base + pls);
        service.setPlaylist(playlist);
        command("PLAY", 0);
        // Loops up to 300 rounds of 10 ms real sleep plus 50 ms of looper time, giving the
        // resolver thread and the stream check time to run, until the title reads "Song" or an
        // error has been broadcast.
        for (int i = 0; i < 300 && !"Song".equals(service.getNowPlayingText())
                && extras("ERROR", "ERROR_MESSAGE").isEmpty(); i++) {
            Thread.sleep(10);
            idle(50);
        }
    }

    /** A live stream: its .pls is read, the stream checked (ICY) and played; its StreamTitle is shown. */
    @Test
    public void liveStreamIsResolvedCheckedAndPlayed() throws Exception {
        HttpServer server = radio();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // The resolved /live URI is registered as 600000 ms long, so it is still playing when
            // checked.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/live"), new ShadowMediaPlayer.MediaInfo(600000, 100));
            playLive(base, "/radio.pls");
            assertEquals(PlaybackState.Playing, service.getState());
            // The current item's URI is replaced by the File1 entry read from the .pls.
            assertEquals(base + "/live", service.getCurrentItem().getUri());
            assertEquals("Song", service.getNowPlayingText());

            // The first stream sent no error, so the single message here comes from the 404 at
            // /gone, reported as shoutcast_stream_offline.
            playLive(base, "/dead.pls");
            assertEquals(PlaybackState.Stopped, service.getState());
            assertEquals("[" + service.getString(R.string.shoutcast_stream_offline) + "]", extras("ERROR", "ERROR_MESSAGE").toString());
        } finally {
            server.stop(0);
        }
    }
}
