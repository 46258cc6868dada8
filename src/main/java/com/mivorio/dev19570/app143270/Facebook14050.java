/*
 * Hosts one WebView screen with JavaScript, storage, zoom and downloads turned on. It loads an
 * asset page named in the launching intent, otherwise saved state, otherwise a default address
 * from resources. PageViewClient's load callbacks drive a spinner on the action bar's refresh
 * item, and showProgressAfterMenu carries that loading state over to a menu built after loading
 * began. Lifecycle events go to ActivityLifecycleHelper and the WebView, and cookie syncing starts
 * and stops with resume and pause.
 */
package com.mivorio.dev19570.app143270;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebChromeClient;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;

public class Facebook14050 extends SherlockActivity
{
	WebView webView;
	/**
	 * Minus one means no theme has been chosen yet, so onCreate asks ActionBarHelper for one.
	 */
	int themeId = -1;
    private int pendingMenuId = -1;
    boolean pendingFlag = false;
    /**
     * Set while a page is loading, so a menu inflated in the middle of a load still shows the
     * spinner.
     */
    boolean showProgressAfterMenu = false;
    /**
     * Read both when configuring the WebView and when answering a page's location prompt.
     */
    boolean geolocationEnabled = false;

	private MenuItem refreshItem;
    private boolean zoomEnabled = true;
	
	/* Calls a no-argument WebView method by name, ignoring it if unavailable. */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				// The method is looked up by reflection, so the call is skipped on a WebView with
				// no such public method, and any failure is ignored.
				WebView.class.getMethod(methodName).invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	
	/* Shows the progress UI for (possibly) long-running indeterminate tasks. */
	protected final void showProgress() {
		if (refreshItem != null)
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	}

	/* Hides the progress UI for indeterminate tasks. */
	protected final void hideProgress() {
		if (refreshItem != null)
			refreshItem.setActionView(null);
	}

	
	@Override
    public void onBackPressed()
    {
		ActivityLifecycleHelper.handleBackPressed(this);
		
		super.onBackPressed();
    }

	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook14050);

		if (themeId == -1) themeId = ActionBarHelper.getThemeId(this);
        
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setupActionBar(ab);
			ActionBarHelper.applyTheme(themeId);
		}
		
		// Creates the cookie sync singleton that onResume and onPause later fetch with
		// getInstance, so this has to run first.
		CookieSyncManager.createInstance(this);
		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient(this));
		if (geolocationEnabled) webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new PageViewClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		webView.setDownloadListener(new DownloadHandler(this));
		
		// If a page was specified in the navigation, use it!
		String pageName = "";
		Intent intent = getIntent();
        if (intent != null)
        	pageName = intent.getStringExtra("com.mivorio.dev19570.app143270.NAVIGATION_PAGE");
		
		// The page name is appended with no separator, so it needs its own leading slash to land
		// inside the Facebook14050 asset folder.
		if (pageName != null && !pageName.equals("")) {
			// A custom page was specified for navigation - load up the designated page.
			String url = "file:///android_asset/Facebook14050" + pageName;
			webView.loadUrl(url);
		}
		else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		}
		else {
			webView.loadUrl(getString(R.string.Facebook14050_webview_content));
		}

		ActivityLifecycleHelper.handleCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

		StartupHelper.init(this);
	 }

	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id) {
			// Only the about dialog is built here, keyed by the id constant on Podcast2151. Other
			// ids go to the base class.
			case Podcast2151.ABOUT_DIALOG_ID: return AboutDialogFactory.createAboutDialog(this);
		}
		return super.onCreateDialog(id);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);

		ActionBarHelper.addMenuItems(inflater, menu, false);
		
        // Get the refresh menu item for later use.
        refreshItem = menu.findItem(R.id.refresh);
        // A page may have started loading before the menu existed, when showProgress had no item
        // to change, so this replays it.
        if (showProgressAfterMenu) showProgress();

        return super.onCreateOptionsMenu(menu);
	}

	
	@Override
    protected void onDestroy()
    {
		ActivityLifecycleHelper.handleDestroy();

		super.onDestroy();
    }
	
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
	    // Back first walks the WebView's history. Returning true without calling super keeps this
	    // press away from onBackPressed, which then runs only once no history remains.
	    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
	        webView.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
    }

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		
		switch (item.getItemId()) {
	        case R.id.refresh:
	        	if (webView != null) webView.reload();
	        	handled = true;
	            break;

		    // ActionBarHelper gets the item first, and the base class gets it only if the helper
		    // declines.
		    default:
	        	// Allow the base class to handle this event.
	        	handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	        	break;
		}
		
	    return handled;
	}

	
	@Override
    protected void onPause()
    {
		ActivityLifecycleHelper.handlePause();
		ActivityLifecycleHelper.beforePause();

		super.onPause();
		// The WebView is paused after the helpers and the base class, and cookie syncing stops
		// last.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
    }

	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
	}
	
	
	@Override
	protected void onResume()
	{
        super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();

		ActivityLifecycleHelper.handleResume(this);
	}

	
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The history saved here is what onCreate restores when the intent names no page.
        webView.saveState(outState);
    }

	
	@Override
    protected void onStart()
    {
        super.onStart();

		ActivityLifecycleHelper.handleStart(this);

		getSupportActionBar();
    }

	
	@Override
	protected void onStop()
	{
		super.onStop();
		ActivityLifecycleHelper.handleStop();
	}
	
	/* Shows the refresh spinner while a page loads. */
	private static final class PageViewClient extends WebViewClient {
		private final Facebook14050 act;

		PageViewClient(Facebook14050 act) {
			this.act = act;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The flag is set before the menu item is touched, so a menu built later still matches
			// the loading state.
			act.showProgressAfterMenu = true;
			act.showProgress();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			act.showProgressAfterMenu = false;
			act.hideProgress();
		}
	}

	/* Answers the page's geolocation prompts with the screen's setting. */
	private static final class ChromeClient extends WebChromeClient {
		private final Facebook14050 act;

		ChromeClient(Facebook14050 act) {
			this.act = act;
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// The final false asks the WebView not to retain the answer, so each request is
			// answered afresh with the current geolocationEnabled value.
			callback.invoke(origin, act.geolocationEnabled, false);
		}
	}
}
