/*
 * Whether an admin's time leaves its scheduled time: not at all, off schedule (a reason may be
 * asked), or farther than the patient's restrict-rescheduling limit allows.
 */
package com.brivitra.clinical.model.mar;

public enum OffScheduleValue {
    NotOffSchedule, OffSchedule, RestrictRescheduling
}
