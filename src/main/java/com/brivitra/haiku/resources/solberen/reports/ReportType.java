/*
 * Maps each report kind to the integer code sent to the server, exposed through getValue; the
 * codes are not consecutive and do not follow declaration order.
 */
package com.brivitra.haiku.resources.solberen.reports;

import com.brivitra.util.ValueHolder;

public enum ReportType implements ValueHolder<Integer>
{
    PatientSummary(0), 
    Encounter(1),
    Result(2),
    
    IBResultsReport(3),
    SignedNotePre2014(3),
    CareTeam(4),
    Link(6),
    InBasket(7),
    Allergies(10),
    Medications(11),
    MedicationsAndAllergies(12),
    NoteReport(15),
    Anesthesia(16),
    Ordering(20),
    HPInterval(21),
    Notification(22),
    IBCCOrderReport(31),
    TreatmentPlans(32),
    EDProviderNote(33),
    ChargeDetail(38),
    OfflineDocumentationChecks(39),
    VideoVisit(45),
    BrainOrders(51),
    CareEverywhereGenericReport(52), 
    HomeHealthReport(55);

    
    private final int _serverValue;
    
    ReportType (int serverValue){
        this._serverValue = serverValue;        
    }
    
    /**
     * Autoboxes the stored int. Callers that assign it to int request fields unbox it again.
     */
    @Override
    public Integer getValue(){
        return _serverValue;
    }
}
