/*
 * Settings screen built from the podcast_prefs resource that keeps each list preference's summary
 * showing its chosen entry, plus a static reader of the default play mode. The change listener is
 * registered in onResume and removed in onPause, so summaries update only while the screen is in
 * front.
 */
package com.mivorio.dev19570.app143270;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private ListPreference defaultPlayModePreference;
	
    /**
     * Returns STREAM when the key is unset; a stored value must be a PlayMode name, since valueOf
     * throws for any other string.
     */
    public static PlayMode getDefaultPlayMode(Context aContext) {
        PlayMode playMode = PlayMode.STREAM;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(aContext);
        if(prefs != null) {
	        String modeStr = prefs.getString("DEFAULT_PLAY_MODE", PlayMode.STREAM.name());
	        playMode = PlayMode.valueOf(modeStr);
        }
        
        return playMode;
    }

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.podcast_prefs);

        final ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
        	ActionBarHelper.setupActionBar(actionBar);
			actionBar.setHomeButtonEnabled(false);
        }
        
        // Kept so onResume can refresh its summary.
        defaultPlayModePreference = (ListPreference) getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE");
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		/* 
	     * Set up a listener whenever a key changes            
	     */
		defaultPlayModePreference.setSummary(defaultPlayModePreference.getEntry().toString());
		// The summary is refreshed before the listener is registered so it is current on return
		// from another screen.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if(prefs != null) {
			prefs.registerOnSharedPreferenceChangeListener(this);
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Registered again by onResume.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}


	/* 
	 * Shows the selected value as the summary inside the Preferences list
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences aSharedPreferences, String key) {
		// findPreference returns null for keys not on this screen, so the instanceof test skips
		// them.
		Preference pref = findPreference(key);
		if(pref instanceof ListPreference) {
			ListPreference listPref = (ListPreference) pref;
			pref.setSummary(listPref.getEntry());
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	
	@Override
	protected void onStop() {
		super.onStop();
		ActivityLifecycleHelper.handleStop();
	}
	
	
}
