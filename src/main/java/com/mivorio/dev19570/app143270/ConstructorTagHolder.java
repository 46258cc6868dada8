/*
 * Holds one shared ConstructorTag instance, created with tag zero when this class is initialized.
 */
package com.mivorio.dev19570.app143270;

final class ConstructorTagHolder
{
	public static final ConstructorTag tag = new ConstructorTag((byte) 0);
}
