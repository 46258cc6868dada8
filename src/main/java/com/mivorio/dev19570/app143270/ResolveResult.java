/*
 * Immutable holder of one resolved URL; the shared empty instance holds a null URL.
 */
package com.mivorio.dev19570.app143270;

/**
 * A resolved stream URL; empty() is one shared instance, compared by identity.
 */
public final class ResolveResult {
  private static final ResolveResult EMPTY = new ResolveResult(null);

  private final String url;

  ResolveResult(String url) {
    this.url = url;
  }

  public static ResolveResult empty() {
    return EMPTY;
  }

  public String getUrl() {
    return url;
  }
}
