/*
 * Tests PlayerCommand's table of the MediaPlayer states each command is allowed in, and
 * MediaController's use of that table. The first test samples the table and checks that RELEASED
 * accepts RELEASE alone. The second test drives a controller over a media file registered with
 * ShadowMediaPlayer through prepare, start, pause and stop. It checks that a refused command
 * throws and leaves the state unchanged, while queries answer 0 or false.
 */
package com.mivorio.dev19570.app143270;

import static com.mivorio.dev19570.app143270.PlayerState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaControllerTest {
    @Test
    public void commandsFollowTheMediaPlayerStateTable() {
        // NONE is not tracked; IS_PLAYING is.
        assertFalse(PlayerCommand.NONE.isTracked());
        assertTrue(PlayerCommand.IS_PLAYING.isTracked());
        assertTrue(PlayerCommand.START.isAllowedIn(PLAYBACK_COMPLETED));
        assertFalse(PlayerCommand.PAUSE.isAllowedIn(PREPARED));
        assertTrue(PlayerCommand.STOP.isAllowedIn(PREPARED));
        assertFalse(PlayerCommand.PREPARE_ASYNC.isAllowedIn(PREPARED));
        assertTrue(PlayerCommand.PREPARE.isAllowedIn(STOPPED));
        assertFalse(PlayerCommand.IS_PLAYING.isAllowedIn(IDLE));
        assertFalse(PlayerCommand.GET_DURATION.isAllowedIn(PREPARING));
        assertTrue(PlayerCommand.RESET.isAllowedIn(ERROR));
        assertFalse(PlayerCommand.SET_VOLUME.isAllowedIn(ERROR));
        for (PlayerCommand c : PlayerCommand.values()) {
            // The command name is the failure message, so a failing entry names itself.
            assertEquals(c.name(), c == PlayerCommand.RELEASE, c.isAllowedIn(RELEASED));
        }
    }

    /** Rejected commands throw (or answer 0/false) and never reach the player; the rest move the state. */
    @Test
    public void controllerChecksEachCommandAgainstItsState() throws Exception {
        MediaController mc = new MediaController();
        try {
            // A new controller is not yet prepared, so pause throws, but lastCommand still records
            // PAUSE.
            mc.pause();
            fail();
        } catch (IllegalStateException expected) {
            assertEquals(PlayerCommand.PAUSE, mc.lastCommand);
        }
        // Refused queries answer 0 and false instead of throwing.
        assertEquals(0, mc.getDuration());
        assertFalse(mc.isPlaying());

        // ShadowMediaPlayer needs a MediaInfo for the path before it can be prepared: a 4000 ms
        // duration and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/a.mp3"), new ShadowMediaPlayer.MediaInfo(4000, 0));
        mc.setDataSource("/sdcard/a.mp3");
        // A local file path, not a remote URL.
        assertFalse(mc.isRemoteSource());
        mc.prepare();
        assertEquals(4000, mc.getDuration());
        mc.start();
        assertTrue(mc.isPlaying());
        mc.pause();
        assertEquals(PAUSED, mc.state);
        mc.stop();
        assertEquals(STOPPED, mc.state);
        try {
            // Seeking is refused in STOPPED; it throws, and the state stays STOPPED.
            mc.seekTo(100);
            fail();
        } catch (IllegalStateException expected) {
            assertEquals(STOPPED, mc.state);
        }
    }
}
