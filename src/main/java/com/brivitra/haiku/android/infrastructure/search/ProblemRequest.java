/*
 * What a record search is for: the server searches the records that fit this context (care plan
 * templates, departments, printers, device types, supplies, users, lab answers...). It travels in
 * SearchRecords requests by name.
 */
package com.brivitra.haiku.android.infrastructure.search;

public enum ProblemRequest {
    CarePlanProblemTemplateSelection,
    CarePlanGoalTemplateSelection,
    CarePlanTaskTemplateSelection,
    DeviceTypeSearch,
    IPSignInDepartment,
    IPSignInProviderTeam,
    LabQuestionNetworked,
    LoginDepartmentSelection,
    MarUserSelection,
    PrinterSelection,
    Supply
}
