/*
 * One directory search result handed to a search results page (the directory's hit for a chat
 * user or group is a ChatSearchResult).
 */
package com.brivitra.haiku.android.profile.command;

import java.io.Serializable;

public class SearchResult implements Serializable {
}
