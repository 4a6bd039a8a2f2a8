/*
 * What a recorded audit event was: viewing or editing a part of the patient's chart while
 * offline.
 */
package com.brivitra.haiku.resources.audit;

public enum AuditEventType {
    CarePlanEdit,
    CarePlanView,
    FlowsheetsEdit,
    FlowsheetsView,
    NotesView,
    SummaryView,
    TimeLogEdit,
    TimeLogView
}
