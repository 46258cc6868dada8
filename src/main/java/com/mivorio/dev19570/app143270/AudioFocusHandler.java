/*
 * Requests and abandons audio focus for the music stream through the system AudioManager. The
 * focus changes it is told of become calls on an AudioFocusCallback.
 */
package com.mivorio.dev19570.app143270;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHandler 
	implements AudioManager.OnAudioFocusChangeListener
{
	AudioManager audioManager;
	AudioFocusCallback callback;
	
	public AudioFocusHandler(Context context, AudioFocusCallback listener) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		callback = listener;
	}
	
	/**
	 * Returns true only when the AudioManager reports AUDIOFOCUS_REQUEST_GRANTED for giving up
	 * focus.
	 */
	public final boolean abandonFocus() 
	{
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
	}
	
	public final boolean requestFocus(int durationHint) 
	{
		// Focus is requested for the music stream, with a duration hint such as
		// AUDIOFOCUS_GAIN.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, durationHint);
	}
	
	
	@Override
	public final void onAudioFocusChange(int focusChange) 
	{

		if (callback != null) 
		{
			// A transient loss that allows ducking is reported as temporary. Plain transient
			// losses and permanent losses are both reported as not temporary. Any other code,
			// including other gain types, is ignored.
			switch (focusChange) 
			{
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					callback.onFocusLost(true);
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				case AudioManager.AUDIOFOCUS_LOSS:
					callback.onFocusLost(false);
					break;
				case AudioManager.AUDIOFOCUS_GAIN:
					callback.onFocusGained();
					break;
				default: break;
			}
		}
		
	}

}
