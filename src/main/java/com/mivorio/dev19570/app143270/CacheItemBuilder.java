/*
 * Mutable holder for a CacheItem's position, status, completion flag and file path; seed it from
 * an existing item, edit it, then call build.
 */
package com.mivorio.dev19570.app143270;

/**
 * Builder used for creating CacheItems.
 *
 */
public final class CacheItemBuilder {
  int position;
  CacheStatus status;
  boolean complete;
  String filePath = "";

  public CacheItemBuilder() {
  }

  public CacheItemBuilder(final CacheItem item) {
    position = item.position;
    status = item.status;
    complete = item.complete;
    filePath = item.filePath;
  }

  public final CacheItem build() {
    return new CacheItem(this);
  }
}
