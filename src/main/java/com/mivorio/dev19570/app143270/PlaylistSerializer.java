/*
 * Loads a saved playlist file into a JSONObject plus its timestamp, or writes the wrapped Playlist
 * as one JSON object with an "items" array. The two directions use different inputs. load reads a
 * named file from the files directory and leaves the parsed object in json for the Playlist
 * constructor. write needs the Playlist given to the constructor and writes to any
 * DataOutputStream. Only load changes state; write never reads or sets it.
 */
package com.mivorio.dev19570.app143270;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads and writes a playlist as UTF-8 JSON in the app's files directory, with the save time in
 * "timestamp". state may be set to CANCELLED from another thread.
 */
public class PlaylistSerializer {
    /**
     * Package-private and volatile so another thread can set CANCELLED and the read loop in load
     * sees it between buffers.
     */
    volatile SerializerState state = SerializerState.PENDING;
    /** Save time of the loaded file, in ms. */
    long timestamp;
    /** The loaded file, read by Playlist(PlaylistSerializer, Context). */
    JSONObject json;
    /**
     * Set only by the one-argument constructor; write reads every field from it.
     */
    private Playlist playlist;

    public PlaylistSerializer() {
    }

    public PlaylistSerializer(Playlist playlist) {
        this.playlist = playlist;
    }

    public boolean isCancelled() {
        return state == SerializerState.CANCELLED;
    }

    /**
     * Throws FileNotFoundException when there is no such file, IOException when it cannot be read
     * or is not a playlist.
     */
    public void load(Context context, String filename) throws IOException {
        // load sets RUNNING first, so a CANCELLED set before the call is replaced; only a cancel
        // during reading stops it.
        state = SerializerState.RUNNING;
        InputStream in = context.openFileInput(filename);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads in chunks of up to 8192 bytes and keeps them all, because the JSON parser
            // needs the whole text; cancellation is checked after each chunk.
            for (int n; (n = in.read(buffer)) != -1 && !isCancelled(); ) {
                bytes.write(buffer, 0, n);
            }
            // A cancelled load returns without throwing and leaves json, timestamp and the
            // CANCELLED state as they were; finally still closes the stream.
            if (isCancelled()) {
                return;
            }
            json = new JSONObject(bytes.toString("UTF-8"));
            // getLong throws JSONException when "timestamp" is missing, so valid JSON without it
            // still ends in ERROR and "Not a playlist".
            timestamp = json.getLong("timestamp");
            state = SerializerState.DONE;
        } catch (JSONException e) {
            state = SerializerState.ERROR;
            throw new IOException("Not a playlist: " + filename, e);
        } finally {
            // Runs on every path, including cancel and parse failure.
            in.close();
        }
    }

    public void write(DataOutputStream out) throws IOException {
        try {
            // "timestamp" is the time of writing, not of any load; the enums are stored by name()
            // and the current index as a plain number.
            JSONObject root = new JSONObject()
                    .put("timestamp", System.currentTimeMillis())
                    .put("id", playlist.id)
                    .put("title", playlist.title)
                    .put("description", playlist.description)
                    .put("imageUrl", playlist.imageUrl)
                    .put("type", playlist.type)
                    .put("mode", playlist.mode.name())
                    .put("playbackOrder", playlist.order.name())
                    .put("repeatMode", playlist.repeat.name())
                    .put("itemClassName", playlist.itemClassName)
                    .put("folder", playlist.folder)
                    .put("currentIndex", playlist.currentIndex);
            JSONArray items = new JSONArray();
            for (AudioItem item : playlist.items) {
                // The item's url is stored under the key "uri".
                items.put(new JSONObject()
                        .put("key", item.key)
                        .put("uri", item.url)
                        .put("title", item.title)
                        .put("description", item.description)
                        .put("date", item.date)
                        .put("artist", item.artist)
                        .put("album", item.album)
                        .put("artwork", item.artwork)
                        .put("duration", item.duration)
                        .put("type", item.type.name()));
            }
            out.write(root.put("items", items).toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            // Rewrapped so callers catch a single exception type; only the message text of the
            // JSONException is kept, not the cause.
            throw new IOException(e.toString());
        }
    }
}
