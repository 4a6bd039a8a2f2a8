/*
 * The kinds of Rover session a patient workspace holds, one session a kind. The MAR-type kinds are
 * the sessions that keep a cart of administrations, which the workspace pends when it goes to the
 * background, times out or closes.
 */
package com.brivitra.clinical.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum RoverSessionType {
    MAR,
    Blood,
    Feedings,
    Immunizations,
    Flowsheets,
    DataValidate,
    CarePlan,
    ToDoList,
    Worklist;

    /**
     * The session kinds that keep a cart of administrations.
     */
    public static final List<RoverSessionType> allMARTypeSessions =
            Collections.unmodifiableList(Arrays.asList(MAR, Blood, Feedings, Immunizations));

    public boolean isMARTypeSession() {
        return allMARTypeSessions.contains(this);
    }

    /**
     * @return whether the session documents one admin at a time (blood, immunizations).
     */
    public boolean isSingleAdminType() {
        return this == Blood || this == Immunizations;
    }
}
