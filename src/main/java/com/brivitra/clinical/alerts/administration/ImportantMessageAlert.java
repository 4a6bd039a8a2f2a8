/*
 * Text alert with Important severity, taking its title and message from resources.
 */
package com.brivitra.clinical.alerts.administration;

import android.content.Context;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.alerts.dialogs.TextAlert;
import com.brivitra.clinical.model.mar.AlertSeverity;

public class ImportantMessageAlert extends TextAlert {
    public ImportantMessageAlert(Context context) {
        super(context, ResourceIds.importantNoticeTitle, ResourceIds.importantNoticeMessage, AlertSeverity.Important);
    }
}
