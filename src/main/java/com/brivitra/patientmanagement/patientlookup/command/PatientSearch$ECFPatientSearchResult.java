/*
 * A patient as a patient search's reply gives it; secure chat's CanConversationRun reply names the
 * conversation's patient with it. Nothing in the program reads its fields yet.
 */
package com.brivitra.patientmanagement.patientlookup.command;

import java.io.Serializable;

public final class PatientSearch$ECFPatientSearchResult implements Serializable {
}
