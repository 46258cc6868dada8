package com.mivorio.dev19570.app143270;

/**
 * Builder used for creating CacheItems.
 *
 */
public final class CacheItemBuilder {
  int position;
  CacheStatus source;
  boolean flagged;
  /**
   * Defaults to an empty string rather than null.
   */
  String title = "";

  public CacheItemBuilder() {
  }

  /**
   * item must be non-null; all four fields are copied from it.
   */
  public CacheItemBuilder(final CacheItem item) {
    position = item.position;
    source = item.source;
    flagged = item.flagged;
    title = item.title;
  }

  public final CacheItem build() {
    return new CacheItem(this);
  }
}
