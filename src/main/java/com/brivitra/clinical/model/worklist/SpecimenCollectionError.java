/*
 * The error code of a LoadSpecimenCollection reply; TLSpecimenCollectionErrorNone when it loaded.
 */
package com.brivitra.clinical.model.worklist;

public enum SpecimenCollectionError {
    TLSpecimenCollectionErrorNone,
    TLSpecimenCollectionErrorTaskLoadError,
    TLSpecimenCollectionErrorLoadError,
    TLSpecimenCollectionErrorLockError,
    TLSpecimenCollectionErrorNoDataEntry,
    TLSpecimenCollectionErrorOutpatient,
    TLSpecimenCollectionErrorWrongDAT,
    TLSpecimenCollectionErrorWrongID,
    TLSpecimenCollectionErrorLPP,
    TLSpecimenCollectionErrorOCC
}
