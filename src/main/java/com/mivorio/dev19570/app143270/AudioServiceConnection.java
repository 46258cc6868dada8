package com.mivorio.dev19570.app143270;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.BaseAdapter;

/** Connects Podcast2151 to AudioService, then refreshes its menu and rows. */
final class AudioServiceConnection implements ServiceConnection {
    private final Podcast2151 activity;

    AudioServiceConnection(Podcast2151 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = (AudioService) ((WeakBinder) binder).getTarget();
        activity.serviceBound = true;
        activity.invalidateOptionsMenu();
        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.audioService = null;
        activity.serviceBound = false;
    }
}
