/*
 * Off-schedule time alert that only changes the title text.
 */
package com.brivitra.clinical.alerts.administration;

import android.content.Context;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.MARSession;

public class SessionAlert extends OffScheduleTimeAlert {

    public SessionAlert(Context context, MARSession session, Admin admin) {
        super(context, session, admin);
    }

    @Override
    protected String getTitle() {
        // The reason variant is used only when reasons are offered.
        if (hasReasons())
            return getContext().getString(ResourceIds.sessionReasonMessage);
        else
            return getContext().getString(ResourceIds.sessionMessage);
    }

}
