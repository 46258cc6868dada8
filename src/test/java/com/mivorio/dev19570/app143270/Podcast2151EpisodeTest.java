/*
 * Tests Podcast2151_Episode, the episode screen, against an AudioService instance from
 * AudioServiceTest.startServices. The service intents the screen starts are recorded and not run,
 * so deliverToService pulls the next one meant for AudioService and hands it to onStartCommand.
 * Time-based behaviour, such as the position clock and the blinking time while paused, is driven
 * by idle with a duration. Each test opens the screen on track 1 of a three-track URI playlist.
 */
package com.mivorio.dev19570.app143270;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import java.io.IOException;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Podcast2151EpisodeTest {
    /**
     * Shared prefix for the service's actions and extras.
     */
    private static final String A = AudioServiceTest.A;
    private Application app;
    private AudioService service;
    private Playlist playlist;
    private Podcast2151_Episode episode;
    private ActivityController<Podcast2151_Episode> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The tests drive this service object directly and read its state back.
        service = AudioServiceTest.startServices(app);
        playlist = AudioServiceTest.playlist(SourceType.URI, "http://h/ep0.mp3", "http://h/ep1.mp3", "http://h/ep2.mp3");
        // TRACK_INDEX 1 is the second track, so the screen shows "2 of 3".
        Intent open = new Intent(app, Podcast2151_Episode.class).putExtra("PLAYLIST", playlist).putExtra("TRACK_INDEX", 1);
        controller = Robolectric.buildActivity(Podcast2151_Episode.class, open);
        episode = controller.setup().get();
        // Runs the tasks posted while the screen was set up.
        idle(0);
    }

    private static void idle(long ms) {
        // idleFor advances the looper clock by ms and runs every task due within it, so delayed
        // runnables fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) episode.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return episode.findViewById(id).getVisibility();
    }

    /** The next command the screen started AudioService with (binds are skipped), handed to the service. */
    private Intent deliverToService() {
        // getNextStartedService removes each intent, so intents for other services and ".START"
        // commands are dropped while searching.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (AudioService.class.getName().equals(i.getComponent().getClassName()) && !i.getAction().endsWith(".START")) {
                service.onStartCommand(i, 0, 1);
                // 200 ms lets the service's posted work and the screen's follow-up updates run.
                idle(200);
                return i;
            }
        }
        throw new AssertionError("no intent for AudioService");
    }

    @Test
    public void showsTheEpisodeAndDrivesPlayback() {
        assertEquals("Episode 1", text(R.id.title_text));
        assertEquals("2 of 3", text(R.id.track_text));
        assertEquals("About 1", text(R.id.description_text));
        // The date view is hidden.
        assertEquals(View.GONE, visibility(R.id.date_text));

        episode.findViewById(R.id.play).performClick();
        Intent play = deliverToService();
        assertEquals(A + "audio.action.PLAY", play.getAction());
        assertEquals(1, play.getIntExtra(A + "extra.TRACK_INDEX", -1));
        // The service holds the very playlist instance the screen was given, not a copy.
        assertSame(playlist, service.getPlaylist());
        assertEquals(View.VISIBLE, visibility(R.id.pause));
        assertEquals(View.GONE, visibility(R.id.play));
        assertEquals(app.getString(R.string.cache_status_streaming), text(R.id.status_text));
        // After 2 s of playback the clock reads 0:02.
        idle(2000);
        assertEquals("0:02", text(R.id.time_current));

        episode.findViewById(R.id.pause).performClick();
        assertEquals(A + "audio.action.PAUSE", deliverToService().getAction());
        assertEquals(PlaybackState.Paused, service.getState());
        assertEquals(View.VISIBLE, visibility(R.id.play));
        assertEquals(app.getString(R.string.cache_status_paused), text(R.id.status_text));
        // 600 ms after pausing, the time text is in its hidden blink phase.
        idle(600);
        assertEquals(View.INVISIBLE, visibility(R.id.time_current));
        // A stopped screen stops blinking, and blinks again once started.
        controller.pause().stop();
        idle(500);
        // Checked twice, 500 ms apart, to show the text no longer toggles while the screen is
        // stopped.
        assertEquals(View.VISIBLE, visibility(R.id.time_current));
        idle(500);
        assertEquals(View.VISIBLE, visibility(R.id.time_current));
        controller.start().resume();
        idle(600);
        assertEquals(View.INVISIBLE, visibility(R.id.time_current));
    }

    @Test
    public void showingAnotherEpisodeWhileOnePlaysLeavesItsSavedPosition() {
        episode.findViewById(R.id.play).performClick();
        deliverToService();
        idle(1500);
        // Playing track 1 has saved some progress.
        assertTrue(episode.audioCacheService.getProgress("http://h/ep1.mp3") > 0);
        // The new intent carries only TRACK_INDEX 2, so the screen keeps its playlist and moves to
        // the third track.
        controller.newIntent(new Intent(app, Podcast2151_Episode.class).putExtra("TRACK_INDEX", 2));
        idle(3000);
        assertEquals("Episode 2", text(R.id.title_text));
        // The playing track's position is not written under the newly shown track's URI.
        assertEquals(0, episode.audioCacheService.getProgress("http://h/ep2.mp3"));
    }

    @Test
    public void finishedAutoplayDownloadHandsThePlaylistToTheService() {
        // The service first holds a different playlist, so the broadcast has to switch it over.
        service.setPlaylist(AudioServiceTest.playlist(SourceType.URI, "http://h/other.mp3"));
        // A download-finished broadcast for track 1 with AUTOPLAY set, sent with the default
        // category.
        app.sendBroadcast(new Intent(A + "AudioCache.broadcast.DOWNLOADED").addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(A + "extra.FROM_URI", "http://h/ep1.mp3").putExtra(A + "extra.AUTOPLAY", true));
        idle(0);
        assertSame(playlist, service.getPlaylist());
        Intent play = deliverToService();
        assertEquals(1, play.getIntExtra(A + "extra.TRACK_INDEX", -1));
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("Episode 1", service.getNowPlayingText());
    }

    @Test
    public void goToCurrentTrackOpensTheEpisodeThatAnotherCopyOfThePlaylistPlays() {
        // The service plays track 0 of an equal but separate copy of the playlist.
        service.setPlaylist(AudioServiceTest.playlist(SourceType.URI, "http://h/ep0.mp3", "http://h/ep1.mp3", "http://h/ep2.mp3"));
        service.onStartCommand(new Intent(A + "audio.action.PLAY").putExtra(A + "extra.TRACK_INDEX", 0), 0, 1);
        idle(200);
        // A second screen opens on track 2 of the original playlist instance.
        episode = Robolectric.buildActivity(Podcast2151_Episode.class, new Intent(app, Podcast2151_Episode.class)
                .putExtra("PLAYLIST", playlist).putExtra("TRACK_INDEX", 2)).setup().get();
        idle(0);
        // The menu item moves to the track the service is playing, even though the service holds
        // another playlist object.
        assertTrue(shadowOf(episode).clickMenuItem(R.id.goto_current_track));
        assertEquals("Episode 0", text(R.id.title_text));
        assertEquals(View.VISIBLE, visibility(R.id.pause));
    }

    @Test
    public void aSourceThatFailsShowsTheErrorStatus() {
        // The registered IOException makes preparing track 1 fail.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://h/ep1.mp3"), new IOException("gone"));
        episode.findViewById(R.id.play).performClick();
        deliverToService();
        assertEquals(app.getString(R.string.cache_status_error), text(R.id.status_text));
    }
}
