/*
 * The screen that pages between a folder's messages, as a report view inside a message asks it
 * whether paging is on (so the page may turn it off while it scrolls sideways).
 */
package com.brivitra.inbasket;

public interface PagerHost {
    boolean isPagingEnabled();
}
