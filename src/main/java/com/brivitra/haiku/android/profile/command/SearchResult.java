/*
 * One directory search result handed to a search results page (no members are read yet).
 */
package com.brivitra.haiku.android.profile.command;

import java.io.Serializable;

public class SearchResult implements Serializable {
}
