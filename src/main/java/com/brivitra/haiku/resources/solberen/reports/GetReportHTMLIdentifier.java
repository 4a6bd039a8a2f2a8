/*
 * Identifies one report HTML request for an encounter by item key, department, report type, report
 * ID and whether the caller asked for a report type or a specific report. Every instance comes
 * from a factory method, which reads the department from EpicSettings and sets the RequestType.
 * GetReportHTMLCommand later uses that RequestType to choose which service to call. getURI maps
 * only the patient summary type to an activity resource and throws for any other type.
 */
package com.brivitra.haiku.resources.solberen.reports;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.resources.infrastructure.patientcontext.EncounterIdentifier;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.IndexType;
import com.brivitra.switchboard.annotations.Index;

public final class GetReportHTMLIdentifier extends Identifier {     
    public final String ItemKeyID;
    public final String DepartmentID;
    public final int ReportType;
    public final String ReportID;
    public final RequestType TypeOfRequest;
    @Index(IndexType.Encounter)
    public final EncounterIdentifier EncounterIdentifier;
    /**
     * TypeRequest always comes with an empty report ID. SpecificReportRequest carries the caller's
     * report ID.
     */
    public enum RequestType{
        TypeRequest,
        SpecificReportRequest,
    };
    

    /**
     * Private constructor. Use a factory method instead.
     */
    private GetReportHTMLIdentifier( EncounterIdentifier encounterContext, String itemKeyID, String departmentID, String reportID, int reportType, RequestType typeOfRequest)
    {
        // TypeOfRequest is not passed to the base class, so two identifiers that differ only in
        // request type hand it the same values.
        super(encounterContext, itemKeyID, departmentID, reportType, reportID);
        EncounterIdentifier = encounterContext;
        ItemKeyID = itemKeyID;
        DepartmentID = departmentID;
        ReportType = reportType;
        ReportID = reportID;
        TypeOfRequest = typeOfRequest;
    }

    /**
     * return a GetReportHTMLIdentifier for given reportType. The report ID is left empty.
     */
    public static GetReportHTMLIdentifier forReportTypeRequest(String patientID, String patientDAT, String itemKeyID, EpicSettings epicSettings, ReportType reportType)
    {
        // Wraps the patient ID and DAT in a new EncounterIdentifier, then delegates to the
        // encounter-based overload.
        return GetReportHTMLIdentifier.forReportTypeRequest(new EncounterIdentifier(patientID, patientDAT), itemKeyID, epicSettings, reportType);
    }       
        
    /**
     * return a GetReportHTMLIdentifier for given report id.
     */
    public static GetReportHTMLIdentifier forSpecificReportRequest(String patientID, String patientDAT, String itemKeyID, EpicSettings epicSettings, String reportID, ReportType reportType)
    {
        // Unwraps the enum to its server integer (for example, ReportType.Encounter becomes 1),
        // then continues through the int overload and the EncounterIdentifier overload.
        return forSpecificReportRequest(patientID, patientDAT, itemKeyID, epicSettings, reportID, reportType.getValue());
    }
    
        /**
         * Example: a PatientSummary identifier (type 0) yields the encounter's URI followed by
         * /activity/summary. Any other type throws UnsupportedOperationException from
         * getResourceNameForType.
         */
        @Override
    public String getURI(){
        return EncounterIdentifier.getURI() + "/activity/" + getResourceNameForType(ReportType);
    }
    private static String getResourceNameForType(int reportType){
        switch(reportType){
            case 0:
                // Return Patient Summary resource
                return "summary";
            default:
                throw new UnsupportedOperationException("only patient summary is supported in offline mode");
        }
    }
    
    /**
     * epicSettings and its department must be non-null. The department ID is read once, at
     * creation.
     */
    public static GetReportHTMLIdentifier forReportTypeRequest(EncounterIdentifier encounter, String itemKeyID, EpicSettings epicSettings, ReportType reportType){
                                                // no report ID
        return new GetReportHTMLIdentifier(encounter, itemKeyID, epicSettings.getDepartment().getID(), "", reportType.getValue(), RequestType.TypeRequest);        
    }
    public static GetReportHTMLIdentifier forSpecificReportRequest(String patientID, String patientDAT, String itemKeyID, EpicSettings epicSettings, String reportID, int reportType){
        return forSpecificReportRequest(new EncounterIdentifier(patientID, patientDAT), itemKeyID, epicSettings, reportID, reportType);
    }

    /**
     * Deep-copies the encounter through its own copy method. The strings, int and enum are
     * immutable, so they are shared.
     */
    @Override
    public GetReportHTMLIdentifier copy(){
        return new GetReportHTMLIdentifier(this.EncounterIdentifier.copy(), this.ItemKeyID, this.DepartmentID, this.ReportID, this.ReportType, this.TypeOfRequest);
    }
    
    /**
     * Final step of the specific-request chain. The int is passed through as given, so any report
     * type value is accepted here.
     */
    public static GetReportHTMLIdentifier forSpecificReportRequest(EncounterIdentifier encounter, String itemKeyID, EpicSettings epicSettings, String reportID, int reportType){
        return new GetReportHTMLIdentifier(encounter, itemKeyID, epicSettings.getDepartment().getID(), reportID, reportType, RequestType.SpecificReportRequest);        
    }
}
