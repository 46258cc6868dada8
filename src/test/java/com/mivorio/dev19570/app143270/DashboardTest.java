/*
 * Robolectric tests for the dashboard activity. Each test builds MivorioDashboardActivity through
 * its full lifecycle and idles the main looper so the grid has laid out its cells. The tests then
 * check the cells, the column count for a given screen width, and the about dialog opened from the
 * options menu. Launched screens are read back with getNextStartedActivity, which removes each
 * intent as it returns it, so every read sees only what was started since the previous one.
 */
package com.mivorio.dev19570.app143270;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Package prefix. Joined to a simple class name it gives the full component name a grid click
     * must launch, for example P + "Map15116".
     */
    private static final String P = "com.mivorio.dev19570.app143270.";

    /**
     * Runs the pending main-looper tasks before looking up the grid, so the adapter's cells
     * already exist as children; without the idle, getChildCount could still be 0.
     */
    private static GridView grid(MivorioDashboardActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (GridView) activity.findViewById(R.id.gridview);
    }

    @Test
    public void showsThreeCellsWithIconsAndOpensTheirScreens() throws Exception {
        // setup() drives create, start, resume and visible, so the layout is attached before the
        // grid is read.
        MivorioDashboardActivity activity = Robolectric.buildActivity(MivorioDashboardActivity.class).setup().get();
        GridView grid = grid(activity);
        assertEquals(3, grid.getChildCount());
        assertEquals(2, grid.getNumColumns());
        // titles and classes are parallel arrays: grid position i must show titles[i] and launch
        // classes[i].
        String[] titles = {"Podcast", "Map", "Facebook"};
        String[] classes = {"Podcast2151", "Map15116", "Facebook14050"};
        for (int i = 0; i < 3; i++) {
            View cell = grid.getChildAt(i);
            assertEquals(titles[i], ((TextView) cell.findViewById(R.id.dashboard_title)).getText().toString());
            ImageView icon = (ImageView) cell.findViewById(R.id.dashboard_thumbnail);
            // Icons arrive from the loader thread through the main looper.
            for (int wait = 0; icon.getDrawable() == null && wait < 500; wait++) {
                // Polls up to 500 times with a 10 ms sleep each, about 5 s in all, and idles the
                // looper on every pass so a posted icon can land; the loop stops as soon as a
                // drawable is set.
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull("icon " + i, icon.getDrawable());
            // Asks for an intrinsic width of at least 2 pixels, not merely a non-null drawable.
            assertTrue(icon.getDrawable().getIntrinsicWidth() > 1);
            // Passes position and id as i, so the click listener must pick the screen from that
            // position.
            grid.performItemClick(cell, i, i);
            // Popping the intent here leaves the queue empty for the next pass, so each cell is
            // checked against its own launch.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(P + classes[i], started.getComponent().getClassName());
        }
        // The empty subtitle of the second cell is hidden.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.dashboard_subtitle).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.dashboard_subtitle).getVisibility());
    }

    @Test
    @Config(qualifiers = "w1100dp-h800dp-mdpi")
    public void wideScreenGetsThreeColumns() {
        MivorioDashboardActivity activity = Robolectric.buildActivity(MivorioDashboardActivity.class).setup().get();
        assertEquals(3, grid(activity).getNumColumns());
    }

    @Test
    public void aboutItemShowsAboutDialogWithVersionAndDeveloperLink() {
        MivorioDashboardActivity activity = Robolectric.buildActivity(MivorioDashboardActivity.class).setup().get();
        // RoboMenu stands in for the options menu; onCreatePanelMenu inflates the activity's items
        // into it so they can be found by id.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        android.view.MenuItem about = menu.findItem(R.id.about);
        assertEquals("About", about.getTitle().toString());
        // Selecting the item should show the dialog, which getLatestDialog then returns as the
        // most recently shown one.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, about);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("About Mivorio", shadowOf(dialog).getTitle().toString());
        assertEquals("Version 4.0.9", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
        assertEquals("Developed by Sam Doe", ((TextView) dialog.findViewById(R.id.app_developer)).getText().toString());
        // The analytics notice is hidden in this dialog.
        assertEquals(View.GONE, dialog.findViewById(R.id.analytics_notice).getVisibility());

        // Clicking the logo should start an ACTION_VIEW intent for the developer page.
        dialog.findViewById(R.id.mivorio_logo).performClick();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://www.developer.example/profile", browse.getDataString());
    }
}
