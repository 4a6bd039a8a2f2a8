/*
 * Callbacks raised from a data-validation flow: a date chosen, a session loaded or saved, an
 * association or interval picked, and cancel, refresh and close.
 */
package com.brivitra.clinical.flowsheets.datagrid;

import com.brivitra.clinical.model.flowsheets.datavalidate.Association;
import com.brivitra.clinical.model.flowsheets.datavalidate.DataValidateSession;
import com.brivitra.haiku.resources.flowsheets.TimeIntervalEntity;

import java.util.Date;

public interface DataValidateActions
{
    /**
     * Same signature as DateValueListener.onDateValueSet.
     */
    void onDateValueSet(Date date, String successMessage);
    void onSessionLoaded(DataValidateSession session);
    void onAssociationSelected(Association selectedAssociation);
    void onIntervalSelected(TimeIntervalEntity selectedInterval);
    void onCancel();
    void onSessionSaved(DataValidateSession session);
    void onRefresh();
    void onClose();
}
