package com.mivorio.dev19570.app143270;

/**
 * The action to take for links in RSS entries
 */
public enum LinkAction {
	/**
	 * Show the RSS content
	 */
	SHOW_RSS_CONTENT,
	
	/**
	 * Open the link within the application
	 */
	OPEN_LINK_IN_APP,
	
	/**
	 * Open the link in an external browser
	 */
	OPEN_LINK_IN_BROWSER
}
