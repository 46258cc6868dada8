/*
 * Click handler that asks UrlLauncher to open a fixed web page with the stored context, and
 * quietly ignores the case where no activity can handle the link.
 */
package com.mivorio.dev19570.app143270;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.View;

/**
 * Opens the developer page in the browser.
 */
final class AboutLinkClickListener implements View.OnClickListener {
    private final Context context;

    AboutLinkClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        try {
            UrlLauncher.openUrl(context, "http://www.developer.example/profile");
        } catch (ActivityNotFoundException e) {
            // no browser
        }
    }
}
