/*
 * What set an admin's scheduled time: the order's schedule or a pump's programming.
 */
package com.brivitra.clinical.model.mar;

public enum ScheduledTimeSource {
    Schedule, PumpProgram
}
