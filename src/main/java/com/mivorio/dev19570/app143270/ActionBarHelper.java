/*
 * Static helpers for the screens' action bar. getThemeId matches the running activity's class
 * against the activity_classes array, and that index then picks the screen's title from
 * activity_titles through getAppTitle. handleMenuItem answers the item inflated by addMenuItems
 * and the home button that setupActionBar enables.
 */
package com.mivorio.dev19570.app143270;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar chrome shared by the screens. A screen's theme id is its index in activity_classes.
 */
final class ActionBarHelper {
    /**
     * Returns -1 for a screen that is not a dashboard entry.
     */
    static int getThemeId(Activity activity) {
        String[] classes = activity.getResources().getStringArray(R.array.activity_classes);
        for (int i = 0; i < classes.length; i++) {
            // Entries in activity_classes are class names relative to the package, so an entry
            // "Foo" matches the class named package + ".Foo". The first match wins.
            if (activity.getClass().getName().equals(activity.getPackageName() + "." + classes[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The home button leads back to the dashboard (PodcastPreferences switches it off again).
     */
    static void setupActionBar(ActionBar actionBar) {
        actionBar.setHomeButtonEnabled(true);
    }

    static void applyTheme(int themeId) {
        // Every screen uses the application theme; there is no per-screen theme to switch to.
    }

    /**
     * The dashboard title of the screen, or the app name for -1.
     */
    static String getAppTitle(Context context, int themeId) {
        String[] titles = context.getResources().getStringArray(R.array.activity_titles);
        // Any id outside the array, including -1 from getThemeId, falls back to the app name. With
        // three titles, id 2 gives titles[2] and id 3 gives app_name.
        return themeId >= 0 && themeId < titles.length ? titles[themeId] : context.getString(R.string.app_name);
    }

    /**
     * Adds the common About item. The flag (true on the podcast screens) changes nothing here.
     */
    static void addMenuItems(MenuInflater inflater, Menu menu, boolean podcastScreen) {
        inflater.inflate(R.menu.common_menu, menu);
    }

    static boolean handleMenuItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.about:
                activity.showDialog(Podcast2151.ABOUT_DIALOG_ID);
                return true;
            case android.R.id.home:
                // CLEAR_TOP goes back to an existing dashboard in the task by closing the screens
                // above it, instead of stacking a new dashboard on top.
                activity.startActivity(new Intent(activity, MivorioDashboardActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                return true;
            default:
                return false;
        }
    }
}
