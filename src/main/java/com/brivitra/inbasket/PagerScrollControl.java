/*
 * Lets a message page turn the swiping between messages of its pager off and on again, for
 * example while the user scrolls content of its own sideways.
 */
package com.brivitra.inbasket;

public interface PagerScrollControl {
    void setPagingEnabled(boolean enabled);
}
