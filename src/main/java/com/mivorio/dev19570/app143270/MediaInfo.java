/*
 * Copies six string tags out of a MetadataBuilder once, at construction, and exposes them through
 * getters with no setters, so each instance stays fixed.
 */
package com.mivorio.dev19570.app143270;

/**
 * Track tags read by MetadataTask or AssetInfoTask; empty() is one shared instance, compared by
 * identity.
 */
public final class MediaInfo {
  /**
   * Built from an unfilled builder, so its tags hold whatever MetadataBuilder's fields start as.
   */
  private static final MediaInfo EMPTY = new MediaInfo(new MetadataBuilder());

  private final String title, artist, album, year, duration, genre;

  /**
   * Later changes to the builder do not reach this instance.
   */
  MediaInfo(MetadataBuilder b) {
    title = b.title;
    artist = b.artist;
    album = b.album;
    year = b.year;
    duration = b.duration;
    genre = b.genre;
  }

  public static MediaInfo empty() {
    return EMPTY;
  }

  public String getTitle() { return title; }
  public String getArtist() { return artist; }
  public String getAlbum() { return album; }
  public String getYear() { return year; }
  public String getDuration() { return duration; }
  public String getGenre() { return genre; }
}
