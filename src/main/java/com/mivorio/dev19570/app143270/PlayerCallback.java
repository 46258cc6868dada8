/*
 * Empty interface; MediaController keeps a private field of this type.
 */
package com.mivorio.dev19570.app143270;

public interface PlayerCallback {
}
