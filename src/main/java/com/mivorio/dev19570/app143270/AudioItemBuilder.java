/*
 * Mutable builder for AudioItem. Its fields default to empty strings, the URI source type and zero
 * duration, and it can be seeded from an existing item to change a few fields.
 */
package com.mivorio.dev19570.app143270;

public final class AudioItemBuilder 
{

	String key = "";
	String url = "";
	String title = "";
	String description = "";
	String date = "";
	SourceType type = SourceType.URI;
	String artist = "";
	String album = "";
	String artwork = "";
	int duration = 0;
	
	public AudioItemBuilder() { }
	
	/**
	 * Copies each field of the item, so a caller can change some of them and build a new item.
	 */
	public AudioItemBuilder(AudioItem item) 
	{
		key = item.key;
		url = item.url;
		title = item.title;
		description = item.description;
		date = item.date;
		type = item.type;
		artist = item.artist;
		album = item.album;
		artwork = item.artwork;
		duration = item.duration;
	}
	
	public final AudioItem build() 
	{
		return new AudioItem(this);
	}
	
}
