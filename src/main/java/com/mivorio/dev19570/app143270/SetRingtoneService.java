/*
 * Requests are handled one at a time on the IntentService worker thread. The audio is copied into
 * the public folder for the sound type. Any MediaStore row with the same path is replaced, and the
 * system default for the type is pointed at the new row. Any I/O or runtime failure swaps the
 * outgoing intent for the error intent, so exactly one broadcast is sent per request.
 */
package com.mivorio.dev19570.app143270;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes an AudioItem the default ringtone, notification or alarm sound: copies its audio (asset,
 * device file or download) to the public sounds folder of that type, registers the copy in
 * MediaStore and sets it as default. Broadcasts RINGTONE_SET, or ERROR with ERROR_MESSAGE.
 */
public class SetRingtoneService extends IntentService {
    private static final String PREFIX = "com.mivorio.dev19570.app143270.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // When the type extra is missing, the sound becomes the ringtone.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        Intent result = new Intent(PREFIX + "RINGTONE_SET");
        try {
            String uri = item.getUri();
            // Alarm and notification types get their own folders; any other type value lands in
            // the ringtones folder.
            File dir = Environment.getExternalStoragePublicDirectory(type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES);
            dir.mkdirs();
            // The copy is named after the last path segment of the item's URI, so an earlier copy
            // with the same name is overwritten.
            File file = new File(dir, Uri.parse(uri).getLastPathSegment());
            // Asset paths get the folder prefix when one is given; for example, folder "sounds"
            // and uri "bell.mp3" open "sounds/bell.mp3". Remote items are read through URL;
            // anything else is opened as a local file path.
            InputStream in = item.isAsset() ? getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri)
                    : item.isRemote() ? new URL(uri).openStream() : new FileInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            String path = file.getAbsolutePath();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, path);
            // An empty title falls back to the file name.
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle().length() > 0 ? item.getTitle() : file.getName());
            // The MIME type is guessed from the file extension alone; an unknown extension gives
            // null.
            values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
            // Deleting the old row for this path first keeps the insert from adding a second row
            // for the same file.
            getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] {path});
            // The URI of the newly inserted row becomes the default sound for the chosen type.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, getContentResolver().insert(table, values));
        } catch (IOException | RuntimeException e) {
            result = new Intent(PREFIX + "ERROR").putExtra("com.mivorio.dev19570.app143270.extra.ERROR_MESSAGE", e.toString());
        }
        // The default category is added so that receivers filtering on it get the result.
        result.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(result);
    }
}
