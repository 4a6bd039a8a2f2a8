/*
 * Yes/No alert with confirm-specific title, message and button captions from resources.
 */
package com.brivitra.clinical.alerts.administration;

import android.content.Context;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.alerts.dialogs.YesNoAlert;

public class ConfirmAlert extends YesNoAlert {

    public ConfirmAlert(Context context) {
        super(context, ResourceIds.confirmTitle, ResourceIds.confirmMessage);

        // Captions are replaced after super, so they override the parent's Yes/No text.
        setYesText(context.getString(ResourceIds.confirmYesText));
        setNoText(context.getString(ResourceIds.confirmNoText));
    }
}
