/*
 * Security points the server grants or withholds per user; the login reply carries the user's
 * access level for each.
 */
package com.brivitra.haiku.communication.model;

public enum HaikuSecurityPoint {
    AssignNfcTags,
    Blood,
    Brain,
    CarePlan,
    CustomReports,
    DeviceFinding,
    Feedings,
    Flowsheets,
    IPSignInOrOut,
    MAR,
    MassImmunization,
    MediaManagerImportImage,
    MediaViewer,
    NotesEntry,
    NotesReview,
    OfflineMode,
    OrderInquiry,
    Prerelease,
    PrinterSelection,
    ProfilePhoto,
    ResultsRelease,
    Snapshot,
    SupplyDocumentation,
    TimeLog,
    ToDoCarePlan,
    UnifiedDirectory,
    Worklist
}
