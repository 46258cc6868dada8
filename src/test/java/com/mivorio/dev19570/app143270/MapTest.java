/*
 * Tests for Map15116, a web map screen, through the MapJavaScriptInterface it registers under the
 * name "andromomap". The @Before method builds the activity, enables the GPS provider on the
 * shadow LocationManager and fires onPageFinished by hand, so the page-loaded step runs before
 * every test. Fixes go through simulate, which delivers a location and idles the main looper so
 * the listener callbacks run. Tests then read what the interface holds and the last javascript:
 * URL the screen loaded into the web view.
 */
package com.mivorio.dev19570.app143270;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Window;
import android.webkit.WebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private ActivityController<Map15116> controller;
    private Map15116 map;
    private ShadowWebView web;
    private ShadowLocationManager locations;
    private MapJavaScriptInterface page;

    /**
     * Builds a GPS fix stamped with the current time; accuracy is in metres, and a lower value is
     * better.
     */
    private static Location fix(double lat, double lng, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private void simulate(Location l) {
        locations.simulateLocation(l);
        // Runs the location callbacks posted to the main looper before any assertion reads the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void loadPage() {
        controller = Robolectric.buildActivity(Map15116.class).setup();
        map = controller.get();
        locations = shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE));
        // With the provider enabled, location requests from the screen receive simulated fixes.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WebView view = (WebView) map.findViewById(R.id.webViewMap);
        web = shadowOf(view);
        assertEquals("file:///android_asset/Map15116/map.html", web.getLastLoadedUrl());
        // The object the page calls, fetched by the name it was registered under.
        page = (MapJavaScriptInterface) web.getJavascriptInterface("andromomap");
        // Calls the client's onPageFinished directly, so the screen's page-loaded step, including
        // the location request the first test depends on, runs before each test.
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
    }

    @Test
    public void firstFixAfterPageLoadIsKeptForThePageWithoutACall() {
        // Before any fix, no location is available and latitude reads 0.0.
        assertFalse(page.isLocationAvailable());
        assertEquals(0.0, page.getLatitude(), 0);
        simulate(fix(48.5, 9.25, 20));
        assertTrue(page.isLocationAvailable());
        assertEquals(48.5, page.getLatitude(), 0);
        assertEquals(9.25, page.getLongitude(), 0);
        // The loaded URL is unchanged: the first fix is stored for the page to read, not pushed
        // with a javascript: call.
        assertEquals("file:///android_asset/Map15116/map.html", web.getLastLoadedUrl());
        // Updates stopped after the first fix.
        simulate(fix(1, 2, 5));
        assertEquals(48.5, page.getLatitude(), 0);
    }

    @Test
    public void refreshShowsMarkerOnlyForABetterFixAndStopsAfterOne() {
        simulate(fix(48.5, 9.25, 20));
        page.refreshCurrentLocation();
        // 19.5 m against 20 m is only 0.5 m better. The marker refresh is called with false, and
        // the stored fix keeps 48.5.
        simulate(fix(48.6, 9.3, 19.5f)); // not 1 m better
        assertEquals("javascript:refreshCurrentLocationMarker(false)", web.getLastLoadedUrl());
        assertEquals(48.5, page.getLatitude(), 0);

        page.refreshCurrentLocation();
        // 8 m against 20 m is 12 m better, so the fix is stored and the marker is refreshed with
        // true.
        simulate(fix(48.7, 9.4, 8));
        assertEquals("javascript:refreshCurrentLocationMarker(true)", web.getLastLoadedUrl());
        assertEquals(48.7, page.getLatitude(), 0);
        // The request ended after that one better fix, so this later fix is ignored.
        simulate(fix(1, 1, 1));
        assertEquals(48.7, page.getLatitude(), 0);

        page.refreshCurrentLocation(); // starts from the last known fix (1, 1)
        page.stopLocationRequest();
        // After stopLocationRequest, even a 0.5 m fix is not taken, and latitude stays at 1 from
        // the last known fix.
        simulate(fix(2, 2, 0.5f));
        assertEquals(1, page.getLatitude(), 0);
    }

    @Test
    public void pauseStopsTheRequest() {
        page.refreshCurrentLocation();
        // Pausing the activity removes the pending request, so the later fix never reaches the
        // interface.
        controller.pause();
        simulate(fix(3, 3, 3));
        assertFalse(page.isLocationAvailable());
    }

    @Test
    public void navigationOpensGoogleNavigationWhenAnAppHandlesIt() {
        Intent nav = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=48.5,9.25"));
        // The check fails while no activity resolves the view intent for these coordinates.
        assertFalse(page.isNavigationAppAvailable(48.5, 9.25));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.google.android.apps.maps";
        info.activityInfo.name = "Nav";
        // Registering a ResolveInfo for exactly this intent makes the package manager resolve it.
        shadowOf(map.getPackageManager()).addResolveInfoForIntent(nav, info);
        assertTrue(page.isNavigationAppAvailable(48.5, 9.25));
        page.navigateToLocation(48.5, 9.25);
        // Only the data URI is compared, which must match the intent built for the same
        // coordinates.
        assertEquals(nav.getData(), shadowOf(map).getNextStartedActivity().getData());
    }

    @Test
    public void rotationClosesInfoWindowAndRefreshReloadsWithSpinner() {
        // An empty Configuration is enough to make the screen close the open info window through a
        // javascript: call.
        map.onConfigurationChanged(new Configuration());
        assertEquals("javascript:closeActiveInfoWindow()", web.getLastLoadedUrl());
        refreshReloadsWithSpinner(map, (WebView) map.findViewById(R.id.webViewMap), "file:///android_asset/Map15116/map.html");
    }

    /** The menu's Refresh reloads the page, and its spinner shows while a page loads. Also used by FacebookTest. */
    static void refreshReloadsWithSpinner(Activity activity, WebView view, String url) {
        ShadowWebView web = shadowOf(view);
        // RoboMenu stands in for the options menu, filled by the activity's own onCreatePanelMenu.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        android.view.MenuItem refresh = menu.findItem(R.id.refresh);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, refresh);
        // Selecting Refresh must reload the web view exactly once.
        assertEquals(1, web.getReloadInvocations());
        web.getWebViewClient().onPageStarted(view, url, null);
        // While a page is loading, the Refresh item carries an action view as its spinner.
        assertNotNull(refresh.getActionView());
        web.getWebViewClient().onPageFinished(view, url);
        // Finishing the load removes the spinner again.
        assertNull(refresh.getActionView());
    }
}
