/*
 * One icon load: the index into the icon array and the callback that receives the drawable.
 */
package com.mivorio.dev19570.app143270;

final class IconRequest 
{

	public int index;
	
	public DrawableCallback callback;

	final ActivityIconLoader owner;

	IconRequest(ActivityIconLoader owner) 
	{
		this.owner = owner;
	}
}
