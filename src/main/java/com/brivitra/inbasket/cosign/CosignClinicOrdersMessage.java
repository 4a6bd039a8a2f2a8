/*
 * A co-sign (clinic orders) message as the legacy service sends it, its list summary a
 * CosignItemImpl (the rows' deficiency name, count and action due): the deficiency with its
 * orders, the patient and encounter, whether signing needs authentication, and the session's HIM
 * settings when the message carries them. transformTo... turns it into the reply the current
 * service gives, so the detail screen reads one shape.
 */
package com.brivitra.inbasket.cosign;

import android.content.Context;

import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.inbasket.CommandDescriptor;
import com.brivitra.inbasket.model.ActionDue;
import com.brivitra.inbasket.model.DeficiencyOrder;
import com.brivitra.inbasket.model.IBCommand;
import com.brivitra.inbasket.model.IBPatient;
import com.brivitra.inbasket.model.him.DeficiencyMessageItem;

import java.util.List;

public class CosignClinicOrdersMessage extends CommandDescriptor<CosignItemImpl> {
    private String _deficiencyName;
    private String _deficiencyStatusName;
    private String _deficiencyMessage;
    private DeficiencyOrder[] _deficiencyOrders;
    private IBPatient _ibPatient;
    private Encounter _patientEncounter;
    private boolean _isAuthenticationRequired;
    private boolean _canTakeAction;
    private ActionDue _actionDue;
    private String _patientHIMWarningHTML;
    private HIMSystemConfig _cosignClinicOrdersSystemConfig;

    @Override
    protected Class<CosignItemImpl> getMessageSummaryClass() {
        return CosignItemImpl.class;
    }

    public HIMSystemConfig getCosignClinicOrdersSystemConfig() {
        return _cosignClinicOrdersSystemConfig;
    }

    public LoadCosignOrderMessageItem.Response transformToLoadCosignOrderMessageItemResponse(Context context, DateFormatter formatter,
                                                                                            List<IBCommand> commands) {
        DeficiencyMessageItem item = new DeficiencyMessageItem(getMessageID(), getMembership(), 0, isPoolMessage(),
                getPriority() != null ? getPriority().getIntegerValue() : 0, getResponsibility(), getRecipientStatus(),
                getSentInstant(), 0, getIndicator(), getSubject() == null, getSubject(), _deficiencyName, _canTakeAction,
                _deficiencyStatusName, getPatientDisplayName(), _patientEncounter, getSenderID(), null, _ibPatient,
                _deficiencyOrders, null, null, null, _isAuthenticationRequired, _deficiencyMessage, _actionDue,
                getEditRetractError(), _patientHIMWarningHTML);
        return new LoadCosignOrderMessageItem.Response(item, commands);
    }
}
