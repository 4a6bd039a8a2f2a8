/*
 * Bundles the four objects every workflow route is built with: the delegate that hosts routes, the
 * patient, the encounter and the connection. Each route reads the owner back from this context to
 * report that it has finished or should be dismissed. That shared context is how a route finds the
 * screen that presented it. Fields are only read through getters. Equality and hashing cover all
 * four fields, so two contexts built from the same objects compare equal.
 */
package com.brivitra.clinical.brain.workflow;

import com.brivitra.android.EpicHostActivity;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;

import java.io.Serializable;

/**
 * Declared Serializable, so serializing a context also serializes the four referenced objects, and
 * that works only if each of them can itself be serialized.
 */
public final class WorkflowRouteContext implements Serializable {

    private WorkflowRouteDelegate owner;
    private Patient patient;
    private Encounter encounter;
    private EpicHostActivity connection;

    /**
     * Each argument is passed to Intrinsics.checkNotNullParameter together with its parameter name before any field is
     * assigned.
     */
    public WorkflowRouteContext(WorkflowRouteDelegate owner, Patient patient, Encounter encounter, EpicHostActivity connection) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(owner, "owner");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(patient, "patient");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(encounter, "encounter");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(connection, "connection");
        this.owner = owner;
        this.patient = patient;
        this.encounter = encounter;
        this.connection = connection;
    }

    public final EpicHostActivity getConnection() {
        return this.connection;
    }

    public final Encounter getEncounter() {
        return this.encounter;
    }

    public final WorkflowRouteDelegate getOwner() {
        return this.owner;
    }

    public final Patient getPatient() {
        return this.patient;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof WorkflowRouteContext) {
                WorkflowRouteContext workflowRouteContext = (WorkflowRouteContext) other;
                // All four fields must match pairwise through Intrinsics.areEqual, checked in declaration
                // order.
                if (kotlin.jvm.internal.Intrinsics.areEqual(owner, workflowRouteContext.owner) && kotlin.jvm.internal.Intrinsics.areEqual(patient, workflowRouteContext.patient) && kotlin.jvm.internal.Intrinsics.areEqual(encounter, workflowRouteContext.encounter) && kotlin.jvm.internal.Intrinsics.areEqual(connection, workflowRouteContext.connection)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        WorkflowRouteDelegate workflowRouteDelegate = owner;
        // The hash is built in field order with a multiplier of 31, and a null field adds 0; for
        // field hashes 1, 2, 3 and 4 the result is ((1*31+2)*31+3)*31+4 = 31810.
        int hashCode = (workflowRouteDelegate != null ? workflowRouteDelegate.hashCode() : 0) * 31;
        Patient patient2 = patient;
        int hashCode2 = (hashCode + (patient2 != null ? patient2.hashCode() : 0)) * 31;
        Encounter encounter2 = encounter;
        int hashCode3 = (hashCode2 + (encounter2 != null ? encounter2.hashCode() : 0)) * 31;
        EpicHostActivity connection2 = connection;
        return hashCode3 + (connection2 != null ? connection2.hashCode() : 0);
    }

    public String toString() {
        return "WorkflowRouteContext(owner=" + owner + ", patient=" + patient + ", encounter=" + encounter + ", connection=" + connection + ")";
    }
}
