/*
 * Fills Podcast2151's track-info fields, clears its running task and pending item, and replaces
 * the progress dialog with the info dialog. show does this work and is reused by
 * TrackInfoResultCallback.
 */
package com.mivorio.dev19570.app143270;

/**
 * Receives the tags of the item whose info was asked for and shows the track info dialog. Empty
 * tags fall back to the item's own fields; the description always comes from the item.
 */
class TrackInfoCallback implements MetadataListener {
    final Podcast2151 activity;
    final AudioItem item;

    TrackInfoCallback(Podcast2151 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    static String either(String value, String fallback) {
        // Both null and "" fall back; for example, a tag title of "" shows the item's own title.
        return value != null && value.length() > 0 ? value : fallback;
    }

    @Override
    public void onMetadata(MediaInfo info) {
        show(either(info.getTitle(), item.getTitle()), either(info.getArtist(), item.getArtist()),
                either(info.getAlbum(), item.getAlbum()), either(info.getYear(), item.getDate()), null);
    }

    final void show(String title, String artist, String album, String year, String shoutcast) {
        activity.infoTitle = title;
        activity.infoArtist = artist;
        activity.infoAlbum = album;
        activity.infoYear = year;
        activity.infoShoutcast = shoutcast;
        activity.infoDescription = item.getDescription();
        // Clearing these before showing the dialog marks the info request as finished.
        activity.runningTask = null;
        activity.pendingItem = null;
        activity.removeDialog(Podcast2151.PROGRESS_DIALOG_ID);
        activity.showingTrackInfo = true;
        activity.showDialog(Podcast2151.TRACK_INFO_DIALOG_ID);
    }
}
