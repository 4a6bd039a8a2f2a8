/*
 * The user-level links screen: the links of the user's own menu.
 */
package com.brivitra.links;

public class UserLinksHostFragment extends LinksHostFragment
{
	@Override
	public LinksSource getSourceType()
	{
		return LinksSource.User;
	}
}
