/*
 * Receives audio focus changes: a gain, or a loss flagged as temporary or not.
 */
package com.mivorio.dev19570.app143270;

public interface AudioFocusCallback 
{

	void onFocusGained();
	void onFocusLost(boolean temporary);
	
}
