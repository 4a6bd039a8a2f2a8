/*
 * Lets child screens ask their host to refresh or clear the collection.
 */
package com.brivitra.clinical.lab.collection;

public interface CollectionHost {

    void clearCollection();

    void refreshCollection();
}
