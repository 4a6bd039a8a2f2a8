/*
 * Maps settings and association status codes to string resource ids for an error title and its
 * detail. Codes without a case fall out of the switch and return 0, so callers get 0 when no
 * message applies. A null code throws NullPointerException at the switch.
 */
package com.brivitra.clinical.flowsheets.datavalidate.helpers;

import com.brivitra.clinical.flowsheets.FlowsheetsStrings;
import com.brivitra.clinical.flowsheets.datavalidate.communication.GetSettingsAndFloIDs;
import com.brivitra.clinical.flowsheets.datavalidate.communication.UnvalidatedDataStatus;

public class ErrorMessageMapper
{
    public static int settingsErrorMessage(GetSettingsAndFloIDs.SettingsErrorCode errorCode)
    {
        switch (errorCode)
        {
            case NoSecurity:
                return FlowsheetsStrings.settings_error_no_security;
            case NoTemplates:
                return FlowsheetsStrings.settings_error_no_templates;
            case NoRows:
                return FlowsheetsStrings.settings_error_no_rows;
        }

        return 0;
    }

    public static int settingsErrorDetail(GetSettingsAndFloIDs.SettingsErrorCode errorCode)
    {
        switch (errorCode)
        {
            case NoSecurity:
                return FlowsheetsStrings.settings_error_no_security_detail;
            case NoTemplates:
            // NoTemplates and NoRows share one detail string.
            case NoRows:
                return FlowsheetsStrings.settings_error_no_templates_or_rows_detail;
        }

        return 0;
    }

    public static int associationErrorMessage(UnvalidatedDataStatus statusCode, boolean recentFilterMayHaveHidData)
    {
        switch (statusCode)
        {
            case NoAssociations:
                return FlowsheetsStrings.association_error_no_associations;
            case NoData:
                // The caller's flag picks a message that mentions the recent filter possibly
                // hiding data.
                if (recentFilterMayHaveHidData)
                {
                    return FlowsheetsStrings.association_error_no_data_filtered;
                }
                else
                {
                    return FlowsheetsStrings.association_error_no_data;
                }
        }

        return 0;
    }

    public static int associationErrorDetail(UnvalidatedDataStatus statusCode)
    {
        switch (statusCode)
        {
            case NoAssociations:
                return FlowsheetsStrings.association_error_no_associations_detail;
            case NoData:
                return FlowsheetsStrings.association_error_no_data_detail;
        }

        return 0;
    }
}
