/*
 * A single-method callback contract that asks its implementer to refresh; the method takes no
 * arguments and returns nothing.
 */
package com.brivitra.clinical.ipsigninorout.list;

public interface RefreshListener {
    void refresh();
}
