/*
 * Builds a view intent for the given URL and starts it through the caller's context, so that
 * another app opens the link.
 */
package com.mivorio.dev19570.app143270;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens a URL in an outside app (browser). */
final class UrlLauncher {
	private UrlLauncher() {
	}

	/** Throws ActivityNotFoundException when no app handles the URL. */
	static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// A context that is not an Activity has no task to start into, so the new-task flag is
		// added only in that case.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
