/*
 * Adds and removes the order (rx) locks that the patient workspace keeps alive while a cart holds
 * administrations for those orders.
 */
package com.brivitra.clinical.model;

public interface IRxKeepAliveRemover {

    void addRxLock(String csn);

    void removeRxLock(String csn);
}
