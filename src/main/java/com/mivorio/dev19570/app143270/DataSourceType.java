/*
 * Kinds of data source a MediaController can record; NONE means no source is set.
 */
package com.mivorio.dev19570.app143270;

public enum DataSourceType {

  NONE,

  FILE_DESCRIPTOR,

  PATH_OR_URL,

  CONTENT_URI
}
