/*
 * Builds the station text from the check and passes it to show. Artist, album and date always come
 * from the item, because a stream check carries none of them.
 */
package com.mivorio.dev19570.app143270;

/**
 * Track info of a live stream: the stream's current title and its station name, genre,
 * description and site, or the offline notice.
 */
final class TrackInfoResultCallback extends TrackInfoCallback implements StreamCheckCallback {

    TrackInfoResultCallback(Podcast2151 activity, AudioItem item) {
        super(activity, item);
    }

    @Override
    public void onStreamChecked(StreamStatus status) {
        // The text starts as the offline notice and is replaced only when the stream is online.
        String station = activity.getString(R.string.shoutcast_stream_offline);
        if (status.isOnline()) {
            station = "";
            for (String part : new String[] {status.getName(), status.getGenre(), status.getDescription(), status.getUrl()}) {
                if (part != null && part.length() > 0) {
                    // Non-empty parts are joined with newlines; for example, a name and a url with
                    // an empty genre and description give two lines. If every part is empty, the
                    // text stays "".
                    station += (station.length() > 0 ? "\n" : "") + part;
                }
            }
        }
        show(either(status.getTitle(), item.getTitle()), item.getArtist(), item.getAlbum(), item.getDate(), station);
    }
}
