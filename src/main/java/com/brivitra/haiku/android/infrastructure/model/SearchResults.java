/*
 * One page of a record search's results: the records, the total the server found and the warning
 * it gave with them.
 */
package com.brivitra.haiku.android.infrastructure.model;

import java.util.ArrayList;

public interface SearchResults {
    long getTotal();

    String getWarningMessage();

    ArrayList<?> getRecords();
}
