package com.brivitra.links;

import java.util.HashMap;

/**
 * An interface for contexts that can open links.
 *
 */
public interface LinkActionHandler
{
	/**
	 * Handles launching the link in data.
	 * @param data a HashMap of data about the link
	 */
	void handleLink(HashMap<String, String> data);
}
