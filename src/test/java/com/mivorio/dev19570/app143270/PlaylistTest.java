/*
 * Tests Playlist as built by PlaylistBuilder. The tests cover how the repeat mode steers next and
 * previous, how each source type string maps to the track predicates, and whether a Parcel round
 * trip keeps the tracks, the current index, the playback state and the activity class name.
 * threeTracks supplies one remote URI track, one live stream and one asset track.
 */
package com.mivorio.dev19570.app143270;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private static Playlist threeTracks() {
        // The builder takes the playlist path and the activity class name. addTracks takes four
        // parallel arrays of URIs, titles, descriptions and source types, and index i across them
        // forms track i.
        return new PlaylistBuilder("Podcast2151/list", "Episode")
                .addTracks(new String[] {"http://127.0.0.1/a.mp3", "http://127.0.0.1/live", "b.mp3"},
                        new String[] {"A", "Live", "B"}, new String[] {"a", "l", "b"}, new String[] {"URI", "STREAM", "ASSET"})
                .build();
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode() {
        Playlist playlist = threeTracks();
        playlist.setCurrentIndex(2);
        // At the last index with the default repeat mode, an automatic advance returns -1 and
        // leaves no current item.
        assertEquals(-1, playlist.moveToNext(AdvanceReason.AUTOMATIC));
        assertNull(playlist.getCurrentItem());

        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        playlist.setCurrentIndex(1);
        // ONE_TRACK repeats index 1 on an automatic advance, but a manual advance still moves on
        // to 2.
        assertEquals(1, playlist.moveToNext(AdvanceReason.AUTOMATIC));
        assertEquals(2, playlist.moveToNext(AdvanceReason.MANUAL));

        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        // ALL_TRACKS wraps from 2 to 0, and previous from 0 wraps back to 2.
        assertEquals(0, playlist.moveToNext(AdvanceReason.AUTOMATIC));
        assertEquals(2, playlist.moveToPrevious());
        playlist.setRepeatMode(RepeatMode.OFF);
        playlist.setCurrentIndex(0);
        // With repeat OFF, previous at index 0 stays at 0.
        assertEquals(0, playlist.moveToPrevious());
    }

    @Test
    public void tracksKeepTheirSourceTypeAndSurviveAParcel() {
        Playlist playlist = threeTracks();
        // The folder is the path part before "/list".
        assertEquals("Podcast2151", playlist.getFolder());
        assertTrue(playlist.getItem(0).isRemote() && !playlist.getItem(0).isStreamOnly());
        assertTrue(playlist.getItem(1).isLiveStream() && playlist.getItem(1).isStreamOnly());
        assertTrue(playlist.getItem(2).isAsset() && playlist.getItem(2).isLocalFile() && !playlist.getItem(2).isRemote());
        playlist.setCurrentIndex(1);
        playlist.setPlaybackState(PlaybackState.Paused);

        Parcel parcel = Parcel.obtain();
        playlist.writeToParcel(parcel, 0);
        // Rewinds to the start; without it the read would begin at the end of the written data.
        parcel.setDataPosition(0);
        Playlist copy = Playlist.CREATOR.createFromParcel(parcel);
        assertTrue(copy.isIdenticalTo(playlist));
        assertEquals(1, copy.getCurrentIndex());
        assertEquals(PlaybackState.Paused, copy.getPlaybackState());
        assertEquals("Episode", copy.getActivityClassName());
        assertEquals("l", copy.getItem(1).getDescription());
        assertEquals(2, copy.indexOfUri("b.mp3"));
        // A playlist with a different path is not the same source, even with the same activity
        // class.
        assertFalse(copy.isSameSource(new PlaylistBuilder("Other/list", "Episode").build()));
    }
}
