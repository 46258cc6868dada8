/*
 * A dashboard activity that fills a GridView from DashboardGridAdapter and launches the screen for
 * a tapped cell. The class to launch is built at tap time from the package name and the
 * activity_classes entry at the same position, so that array must line up index for index with the
 * grid's cells. The adapter lives as long as the activity: it reloads resources on configuration
 * changes and is released in onDestroy. The menu and the about dialog are shared through
 * ActionBarHelper and AboutDialogFactory.
 */
package com.mivorio.dev19570.app143270;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Start screen: one grid cell per activity_titles entry; a tap opens the matching activity_classes
 * screen.
 */
public class MivorioDashboardActivity extends SherlockActivity implements AdapterView.OnItemClickListener {
    private DashboardGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mivorio_dashboard);
        GridView grid = (GridView) findViewById(R.id.gridview);
        adapter = new DashboardGridAdapter(this);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        // ColumnCountListener is called after layout passes of the grid's view tree.
        grid.getViewTreeObserver().addOnGlobalLayoutListener(new ColumnCountListener(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String[] classes = getResources().getStringArray(R.array.activity_classes);
        // Entries are class names relative to the app package, so an entry "X" starts the activity
        // named by the package name followed by ".X".
        startActivity(new Intent().setClassName(this, getPackageName() + "." + classes[position]));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This runs only for changes the activity handles itself. The activity is then not
        // recreated, so the adapter reloads its resources here.
        adapter.refreshResources(this);
    }

    @Override
    protected void onDestroy() {
        adapter.release();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBarHelper.addMenuItems(getSupportMenuInflater(), menu, false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // ActionBarHelper handles an item first; items it does not handle fall through to the
        // default handling.
        return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only the id in Podcast2151.ABOUT_DIALOG_ID is built here; other ids go to the default
        // handling.
        return id == Podcast2151.ABOUT_DIALOG_ID ? AboutDialogFactory.createAboutDialog(this) : super.onCreateDialog(id);
    }
}
