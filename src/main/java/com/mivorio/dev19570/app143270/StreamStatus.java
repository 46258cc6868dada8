/*
 * Immutable result of a stream check. The constructor turns every null text into "", so the
 * getters never return null.
 */
package com.mivorio.dev19570.app143270;

/**
 * What a SHOUTcast/Icecast server reports about a stream; none() (one shared instance) means
 * nothing could be checked.
 */
public final class StreamStatus {
  /**
   * none() is offline with all fields empty, the same as a failed check; only identity tells them
   * apart.
   */
  private static final StreamStatus NONE = new StreamStatus(false, "", "", "", "", "");

  private final boolean online;
  private final String name, genre, description, url, title;

  StreamStatus(boolean online, String name, String genre, String description, String url, String title) {
    this.online = online;
    this.name = name != null ? name : "";
    this.genre = genre != null ? genre : "";
    this.description = description != null ? description : "";
    this.url = url != null ? url : "";
    this.title = title != null ? title : "";
  }

  public static StreamStatus none() {
    return NONE;
  }

  public boolean isOnline() { return online; }
  public String getName() { return name; }
  public String getGenre() { return genre; }
  public String getDescription() { return description; }
  public String getUrl() { return url; }
  public String getTitle() { return title; }
}
