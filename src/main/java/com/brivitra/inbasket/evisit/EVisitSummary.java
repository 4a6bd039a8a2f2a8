/*
 * An e-visit message of the list: the summary values every folder has, with the visit's location
 * and the responsible user's name from the summary's additional information.
 */
package com.brivitra.inbasket.evisit;

import com.brivitra.inbasket.model.BaseMessageSummary;

import java.util.HashMap;

public class EVisitSummary extends BaseMessageSummary {
    private String _locationLabel;
    private String _responsibleName;

    @Override
    protected void processAdditionalSummaryInformation(HashMap<String, String> value) {
        _locationLabel = value.get("Location");
        _responsibleName = value.get("ResponsibleName");
    }

    public String getLocationLabel() {
        return _locationLabel;
    }

    public String getResponsibleName() {
        return _responsibleName;
    }

    /** A tooltip names the patient over the message's subject. */
    public String getTooltipTitle() {
        return getPatientName();
    }

    public String getTooltipContent() {
        return getSubject();
    }
}
