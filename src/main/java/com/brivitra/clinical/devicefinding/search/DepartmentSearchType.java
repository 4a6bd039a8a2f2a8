/*
 * Describes the department search option: the title string to show, the request type sent with
 * each search, and the code given to records that have none.
 */
package com.brivitra.clinical.devicefinding.search;

import com.brivitra.clinical.devicefinding.StringResources;
import com.brivitra.haiku.android.infrastructure.search.ProblemRequest;

public class DepartmentSearchType implements SearchTypeOption{

    @Override
    public int getTitleResId(){
        return StringResources.departmentLabel;
    }

    @Override
    public ProblemRequest getSearchType(){
        return ProblemRequest.LoginDepartmentSelection;
    }

    @Override
    public String getCode() {
        // The dialog's ensureIni writes this code into any record with an empty INI, so department
        // picks reach the host marked "DEP".
        return "DEP";
    }
}
