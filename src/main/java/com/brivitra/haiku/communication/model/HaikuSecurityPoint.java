/*
 * Security points the server grants or withholds per user; the login reply carries the user's
 * access level for each (EpicSettings#getAccessibility).
 */
package com.brivitra.haiku.communication.model;

import com.brivitra.util.SecurityPoint;

public enum HaikuSecurityPoint implements SecurityPoint {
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
