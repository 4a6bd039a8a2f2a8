/*
 * One search option: its record code, title string resource and request type.
 */
package com.brivitra.clinical.devicefinding.search;

import com.brivitra.haiku.android.infrastructure.search.ProblemRequest;

public interface SearchTypeOption {
    String getCode();

    int getTitleResId();

    ProblemRequest getSearchType();
}
