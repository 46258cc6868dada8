/*
 * Waits for one download whose ID was stored by saveEnqueueInfo and acts when the download manager
 * reports it complete. The ID and a set-as flag live in private shared preferences; onReceive
 * reads both, ignores other downloads, clears the stored ID and queries the download's status. On
 * success with the flag set, it finds or creates a MediaStore row for the file and offers a set-as
 * chooser, falling back to setting the wallpaper directly. Without the flag it shows a success
 * toast.
 */
package com.mivorio.dev19570.app143270;

import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PhotoWallpaperReceiver extends BroadcastReceiver {

	/**
	 * Returns null for a null context, and every caller checks for that.
	 */
	private static SharedPreferences getPreferences(Context context) {
		SharedPreferences preferences = null;
		
		if (context != null) {
			preferences = context.getSharedPreferences("PhotoWallpaperReceiver.prefs", Context.MODE_PRIVATE); 
		}
		
		return preferences;
	}
	
	/**
	 * Records which download to watch and whether to offer set-as; commit writes synchronously.
	 */
	public static void saveEnqueueInfo(Context context, long id, boolean enableSetAs) {
		SharedPreferences preferences = PhotoWallpaperReceiver.getPreferences(context);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
	        if (editor != null) {
	        	editor.putLong("PhotoWallpaperReceiver.Enqueue.ID", id);
	        	editor.putBoolean("PhotoWallpaperReceiver.enable.set.as", enableSetAs);
	            editor.commit();
	        }
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		long enqueueID = 0;
		
		if (intent == null || context == null) {
			return;
		}

		SharedPreferences preferences = PhotoWallpaperReceiver.getPreferences(context);
		if (preferences != null) {
			enqueueID = preferences.getLong("PhotoWallpaperReceiver.Enqueue.ID", 0);
		}

		boolean enableSetAs = false;
		preferences = PhotoWallpaperReceiver.getPreferences(context);
		if (preferences != null) {
			enableSetAs = preferences.getBoolean("PhotoWallpaperReceiver.enable.set.as", false);
		}
			
		String action = intent.getAction();
		DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
			// Only the download recorded by saveEnqueueInfo is handled, once.
			if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0) != enqueueID) {
				return;
			}
			// Clearing the stored ID to 0 before handling means a repeated broadcast for the same
			// download no longer matches.
			saveEnqueueInfo(context, 0, false);
			
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(enqueueID);
			Cursor c = downloadManager.query(query);
			// moveToFirst is false when the manager has no row for the ID, and then nothing
			// further happens.
			if (c != null && c.moveToFirst()) {
				int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
				if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex))
				{
					if (enableSetAs) {
						String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						Uri uri = Uri.parse(uriString);
						// Asks the media scanner to index the downloaded file.
						context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
						
					    String absolutePath = new File(uri.getPath()).getAbsolutePath();
					    ContentResolver cr = context.getContentResolver();
					    // Looks for an existing image row whose DATA column equals the file path;
					    // if row 42 matches, contentUri becomes the images base URI with 42
					    // appended.
					    Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
					            new String[] { MediaStore.Images.Media._ID }, 
					            MediaStore.Images.Media.DATA + "=? ",
					            new String[] { absolutePath }, null);
					    Uri contentUri = null;
					    if (cursor != null && cursor.moveToFirst()) {
					        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
					        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					        contentUri = Uri.withAppendedPath(baseUri, Integer.toString(id));
					    }
					    else {
					        // With no matching row, a new one holding only the path is inserted;
					        // contentUri stays null if the path is empty.
					        if (!absolutePath.isEmpty()) {
					            ContentValues values = new ContentValues();
					            values.put(MediaStore.Images.Media.DATA, absolutePath);
					            contentUri = context.getContentResolver().insert(
					            		MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					        }
					    }
					    if (cursor != null) {
					        cursor.close();
					    }
					    
					    Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
						setAsIntent.setDataAndType(contentUri, "image/*");
					    setAsIntent.putExtra("mimeType", "image/*");
					    Intent chooserIntent = Intent.createChooser(setAsIntent, context.getString(R.string.set_as_chooser_title));
				    	// NEW_TASK is needed because the receiver's context is not an activity.
				    	chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    try {
							context.startActivity(chooserIntent);
					    }
					    catch (ActivityNotFoundException e) {
							// When no app handles ATTACH_DATA, the file is streamed straight into
							// the wallpaper, and any failure is ignored without notice.
							try (FileInputStream inStream = new FileInputStream(uri.getPath())) {
								WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
								if (wallpaperManager != null) {
									try {
										wallpaperManager.setStream(inStream);
									} catch (IOException ex) {
									}
								}
							} catch (FileNotFoundException ex) {
							} catch (IOException ex) {
							} catch (NullPointerException ex) {
							}
					    } 
					}
					else {
						// Without set-as, the user only sees a toast confirming the download.
						Toast successMessage = Toast.makeText(context, "", Toast.LENGTH_SHORT);
						if (successMessage != null) {
							successMessage.setText(R.string.download_successful);
							successMessage.show();
						}

					}
				}
			}
			if (c != null) {
				c.close();
			}
		}
	}

}
