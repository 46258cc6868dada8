/*
 * Hosts a map page from the app's assets in a WebView and feeds it the device location. onCreate
 * loads the page with a script bridge and a page client; once the page has loaded, onPageLoaded
 * starts location updates, and onLocationChanged keeps the better fix in lastLocation and posts
 * runnables that update the page on the UI thread. A handled fix stops updates again, so each
 * start normally yields one fix. onPause stops updates, and pause and resume are passed on to the
 * WebView by method name.
 */
package com.mivorio.dev19570.app143270;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Map15116 extends SherlockActivity implements LocationListener {

	/**
	 * Read when the options menu is built; if it is set then, the refresh item gets its spinner
	 * right away.
	 */
	boolean loading = false;
	WebView webView = null;
	/**
	 * Null until onCreateOptionsMenu runs, so the two progress methods do nothing before the menu
	 * exists.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * -1 means not resolved yet; onCreate fills it from ActionBarHelper only in that case.
	 */
	int themeIndex = -1;
	private int mapMode = -1;
	
	Location lastLocation = null;
	boolean locationAllowed = true;
	/**
	 * True until the first fix arrives; it picks coarse accuracy for the first provider choice and
	 * fine accuracy for later ones.
	 */
	boolean coarseFirstFix = true;
	LocationManager locationManager = null;
	
	protected final void showProgressIndicator() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}

	protected final void hideProgressIndicator() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}
	}
  
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        setContentView(R.layout.map_activity_map15116);
        
        if (this.themeIndex == -1) {
			this.themeIndex = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar); 
	        // The theme is applied only when an action bar exists.
	        ActionBarHelper.applyTheme(themeIndex);
		}

		webView = (WebView)findViewById(R.id.webViewMap);
		if (webView != null) {
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			// The page's script calls MapJavaScriptInterface under the name "andromomap".
			// Renaming either side breaks those calls.
			webView.addJavascriptInterface(new MapJavaScriptInterface(this), "andromomap");
			webView.setWebViewClient(new MapWebViewClient(this));
			
			// The page loads asynchronously; location requests start only after MapWebViewClient
			// reports the load through onPageLoaded.
			webView.loadUrl("file:///android_asset/Map15116/map.html");
		}

		
		ActivityLifecycleHelper.handleCreate(this, (android.widget.LinearLayout)findViewById(R.id.contentLayout));
		StartupHelper.init(this);
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
	    switch (id) {
		    case Podcast2151.ABOUT_DIALOG_ID:
		    	dialog = AboutDialogFactory.createAboutDialog(this);
		    	break;
		    	
		    default:
		    	dialog = super.onCreateDialog(id);
		    	break;
		}
	    
	    return dialog;
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.handleDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.beforePause();
		ActivityLifecycleHelper.handlePause();
		
		super.onPause();
		
		invokeWebView("onPause");
		
		// Updates stop after super.onPause so no fixes arrive while paused; onResume does not
		// restart them.
		stopLocationUpdates();
	}
	
	final void stopLocationUpdates() {
		// Skipped when location is disallowed or when startLocationUpdates has not yet fetched the
		// manager.
		if (this.locationAllowed && this.locationManager != null) {
			locationManager.removeUpdates(this);
	    }
	}
	
	// Called by MapWebViewClient once the page has loaded: takes the first location fix.
	static void onPageLoaded(Map15116 map) {
		map.startLocationUpdates();
	}

	// Requests updates from the best enabled provider and takes its last known location
	final void startLocationUpdates() {
	    if (!this.locationAllowed) {
	    	return;
	    }

	    this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    
	    if (this.locationManager == null) {
	    	return;
	    }

	    Criteria criteria = new Criteria();
	    if (this.coarseFirstFix) {
	        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
	    }
	    else {
	    	criteria.setAccuracy(Criteria.ACCURACY_FINE);
	    }

	    // With enabledOnly true a disabled provider is never chosen; if none is enabled the result
	    // is null and nothing is requested.
	    String provider = this.locationManager.getBestProvider(criteria, true /* enabledOnly */);
	    if (provider != null) {
		    // A minimum time and distance of 0 deliver every update; lastLocation is then seeded
		    // with the provider's cached fix, which may be null and becomes the baseline for the
		    // next comparison.
		    this.locationManager.requestLocationUpdates(provider, 0, 0, this);
		    this.lastLocation = this.locationManager.getLastKnownLocation(provider);
	    }
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ActivityLifecycleHelper.handleResume(this);
		
		invokeWebView("onResume");
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.handleStart(this);
		
		getSupportActionBar();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ActivityLifecycleHelper.handleStop();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater menuInflater = getSupportMenuInflater();
	    menuInflater.inflate(R.menu.map_options_menu, menu);
	    
	    ActionBarHelper.addMenuItems(menuInflater, menu, false);
	    
	    refreshMenuItem = menu.findItem(R.id.refresh);
	    
	    if (loading) {
	    	showProgressIndicator();
	    }
	    
	    return super.onCreateOptionsMenu(menu);
	} 

	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = true;
	    switch (item.getItemId()) {
		default:
	    	 // The helper gets the item first, then the superclass; the result is false only when
	    	 // neither handles it.
	    	 if (!ActionBarHelper.handleMenuItem(this, item)) {
		    	 if (!super.onOptionsItemSelected(item)) {
		    		 result = false;
		    	 }
		     }
	    	 break;

		case R.id.refresh:
	    	webView.reload();
	    	break;
	    }

	    return result;
	} 
	
	/**
	 * Looks up the public no-argument WebView method by name at run time; if it does not exist or
	 * the call fails, the exception is swallowed and nothing happens.
	 */
	private void invokeWebView(String methodName) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				if (method != null) {
			    	method.invoke(webView);
				}
			}
			catch (NoSuchMethodException e) {
			}
			catch (IllegalAccessException e) {
			}
			catch (InvocationTargetException e) {
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (webView != null) {
			// The info window is closed through a runnable posted to the UI thread, and only when
			// the WebView exists.
			runOnUiThread(new CloseInfoWindowRunnable(this));
		}
	}

	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.handleBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onLocationChanged(Location location) {
		if (!this.locationAllowed || location == null) {
			return;
		}
		
	    // While coarseFirstFix is set, the first fix is only stored and updates stop. The page is
	    // not notified, and later fixes follow the comparison below.
	    if (this.coarseFirstFix) {
	    	this.lastLocation = location;
	    	stopLocationUpdates();
	    	this.coarseFirstFix = false;
	    	return;
	    }
	    
	    if (webView == null) {
	    	return;
	    }
	    
	    // With no stored fix, the new one is kept and shown as is.
	    if (this.lastLocation == null) {
	    	this.lastLocation = location;
	    	runOnUiThread(new CurrentLocationShowRunnable(this));
	    }
	    else if (location.hasAccuracy() && this.lastLocation.hasAccuracy()) {
	    	// The difference is cut to an int, so the new fix must be better by a whole meter:
	    	// 12.0 against 30.0 gives -18 and replaces it, while 29.6 against 30.0 gives 0 and
	    	// only hides the marker.
	    	if ((int)(location.getAccuracy() - this.lastLocation.getAccuracy()) < 0) {
	    		this.lastLocation = location;
	    		runOnUiThread(new CurrentLocationShowRetryRunnable(this));
			}
			else {
				runOnUiThread(new CurrentLocationHideRunnable(this));
			}
		} 
		else {
			// When either fix has no accuracy they cannot be compared, so the newer one wins.
			this.lastLocation = location;
			runOnUiThread(new CurrentLocationShowAgainRunnable(this));
		}
	    
	    // The webView null return above skips this stop; every other path that reaches here stops
	    // updates.
	    stopLocationUpdates();
	}

	// Required functions
	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
}
