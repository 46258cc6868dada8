/*
 * Collects tag strings for a MediaInfo. Each setter turns null into an empty string and returns
 * the builder for chaining, so no field becomes null through these setters.
 */
package com.mivorio.dev19570.app143270;

public final class MetadataBuilder {
  String title = "";
  String artist = "";
  String album = "";
  String year = "";
  String duration = "";
  String genre = "";

  /**
   * Passes the builder itself to MediaInfo; fields never set stay empty strings.
   */
  public MediaInfo build() {
    return new MediaInfo(this);
  }

  public MetadataBuilder setTitle(String title) {
    this.title = title != null ? title : "";
    return this;
  }

  public MetadataBuilder artist(String artist) {
    this.artist = artist != null ? artist : "";
    return this;
  }

  public MetadataBuilder album(String album) {
    this.album = album != null ? album : "";
    return this;
  }

  public MetadataBuilder setYear(String year) {
    this.year = year != null ? year : "";
    return this;
  }

  public MetadataBuilder duration(String duration) {
    this.duration = duration != null ? duration : "";
    return this;
  }

  public MetadataBuilder genre(String genre) {
    this.genre = genre != null ? genre : "";
    return this;
  }
}
