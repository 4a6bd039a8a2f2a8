/*
 * Describes the device-type search option: the title string to show, the request type sent with
 * each search, and the code given to records that have none.
 */
package com.brivitra.clinical.devicefinding.search;

import com.brivitra.clinical.devicefinding.StringResources;
import com.brivitra.haiku.android.infrastructure.search.ProblemRequest;

public class DeviceTypeSearchType implements SearchTypeOption{

    @Override
    public int getTitleResId(){
        return StringResources.saving;
    }

    @Override
    public ProblemRequest getSearchType(){
        return ProblemRequest.DeviceTypeSearch;
    }

    @Override
    public String getCode() {
        // The dialog's ensureIni writes this code into records with an empty INI during
        // device-type searches.
        return "FDV";
    }
}
