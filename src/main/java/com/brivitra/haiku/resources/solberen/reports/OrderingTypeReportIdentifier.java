/*
 * Identifies one ordering-type report (an order's HTML report, e.g. the reorder-previous or the
 * order definition report) by the patient's encounter, the order ID, the department and the
 * report ID. OrderingReportHTMLCommand and OrderingWebApiReportHTMLCommand load it.
 */
package com.brivitra.haiku.resources.solberen.reports;

import com.brivitra.haiku.resources.infrastructure.patientcontext.EncounterIdentifier;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.IndexType;
import com.brivitra.switchboard.annotations.Index;

public final class OrderingTypeReportIdentifier extends Identifier {
    @Index(IndexType.Encounter)
    public final EncounterIdentifier EncounterIdentifier;
    public final String OrderID;
    public final String DepartmentID;
    public final String ReportID;

    /**
     * A report outside any encounter: the encounter DAT is empty.
     */
    public OrderingTypeReportIdentifier(String patientID, String orderID, String departmentID, String reportID) {
        this(patientID, "", orderID, departmentID, reportID);
    }

    public OrderingTypeReportIdentifier(String patientID, String encounterDAT, String orderID, String departmentID, String reportID) {
        this(new EncounterIdentifier(patientID, encounterDAT), orderID, departmentID, reportID);
    }

    private OrderingTypeReportIdentifier(EncounterIdentifier encounter, String orderID, String departmentID, String reportID) {
        super(encounter, orderID, departmentID, reportID);
        EncounterIdentifier = encounter;
        OrderID = orderID;
        DepartmentID = departmentID;
        ReportID = reportID;
    }

    @Override
    public String getURI() {
        return EncounterIdentifier.getURI() + "/order/" + OrderID + "/report/" + ReportID;
    }

    @Override
    public OrderingTypeReportIdentifier copy() {
        return new OrderingTypeReportIdentifier(EncounterIdentifier.copy(), OrderID, DepartmentID, ReportID);
    }
}
