/*
 * Callback receiving a boolean response for one dynamic menu element.
 */
package com.garleza.photo.adapters;

public interface MenuDynamicResponse
{
	public void setResponse(boolean response, AdapterFragmentMenuDynamic.ElementAdapterFragmentMenuDynamic currentElement);
}
