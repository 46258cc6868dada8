/*
 * Empty class whose only non-private constructor takes a byte it does not use.
 */
package com.mivorio.dev19570.app143270;

public final class ConstructorTag
{
	private ConstructorTag()
	{
	}

	ConstructorTag(byte tag)
	{
		this();
	}

}
