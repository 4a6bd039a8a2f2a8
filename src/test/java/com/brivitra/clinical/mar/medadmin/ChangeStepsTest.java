/*
 * Unit-tests the step enums AdminCheckStep and AdminStep directly, with no Android views or
 * server, passing null for arguments the asserted cases leave unset. Each next() call is asserted
 * right after a checkFailed call on the same constant, and it answers differently after a true and
 * a false result. So the order of calls matters, and because enum constants are single instances
 * that result is shared across tests. A result of false leads to Done, while a changed action
 * leads to PatientScan and a changed time to ManualEdit.
 */
package com.brivitra.clinical.mar.medadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivitra.clinical.model.mar.Action;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.communication.serialization.TransportNames;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

/**
 * The rules that decide which checks a change on the details page runs: an action or time that
 * does not change skips straight to Done; the cumulative dose is checked only for a dose newly
 * documented as given.
 */
public class ChangeStepsTest {
    /**
     * Built with the transport Gson; GIVEN sets IsGiven true, while HELD leaves it out.
     */
    private static final Action GIVEN = action("{\"Value\":\"G\",\"Title\":\"Given\",\"IsGiven\":true,\"Mapping\":\"Given\"}");
    private static final Action HELD = action("{\"Value\":\"H\",\"Title\":\"Held\",\"Mapping\":\"Held\"}");

    @Test
    public void theSameActionSkipsTheChecksAndOnlyANewlyGivenDoseHasItsCumulativeDoseChecked() {
        // The stored time has 30 seconds, which the time test truncates away.
        Admin admin = admin(GIVEN, "2026-12-16T10:00:30");
        assertFalse(AdminCheckStep.NoChange.checkFailed(null, admin, null, GIVEN));
        assertEquals(AdminCheckStep.Done, AdminCheckStep.NoChange.next());
        // A different action fails the no-change check, so the steps go on to PatientScan.
        assertTrue(AdminCheckStep.NoChange.checkFailed(null, admin, null, HELD));
        assertEquals(AdminCheckStep.PatientScan, AdminCheckStep.NoChange.next());

        // The cumulative dose check fails, and so runs, only when the new action is given and the
        // stored one is not: held or none.
        assertFalse("already given", AdminCheckStep.CumulativeDose.checkFailed(null, admin, null, GIVEN));
        assertFalse("not given", AdminCheckStep.CumulativeDose.checkFailed(null, admin, null, HELD));
        assertTrue("held, now given", AdminCheckStep.CumulativeDose.checkFailed(null, admin(HELD, "2026-12-16T10:00:30"), null, GIVEN));
        assertTrue("nothing yet, now given", AdminCheckStep.CumulativeDose.checkFailed(null, admin(null, "2026-12-16T10:00:30"), null, GIVEN));
    }

    @Test
    public void aTimeInTheSameMinuteSkipsTheChecks() {
        Admin admin = admin(GIVEN, "2026-12-16T10:00:30");
        Calendar time = Calendar.getInstance();
        time.setTime(admin.getInstantAdministered());
        // The same minute with the seconds zeroed is 30 seconds off the stored time, yet it still
        // counts as no change.
        time.set(Calendar.SECOND, 0);
        assertFalse(AdminStep.NoChange.checkFailed(null, admin, time.getTime(), true));
        assertEquals(AdminStep.Done, AdminStep.NoChange.next());
        // 12 × 3,600,000 ms is twelve hours later, which counts as a real change.
        Date later = new Date(time.getTimeInMillis() + 12 * 3600000L);
        assertTrue(AdminStep.NoChange.checkFailed(null, admin, later, true));
        assertEquals(AdminStep.ManualEdit, AdminStep.NoChange.next());
    }

    private static Action action(String json) {
        return TransportNames.getGson().fromJson(json, Action.class);
    }

    /**
     * Parses an Admin for order O1 with the given time, then sets its action; a null action stands
     * for a dose with nothing documented yet.
     */
    private static Admin admin(Action action, String time) {
        Admin admin = TransportNames.getGson().fromJson("{\"OrderID\":\"O1\",\"InstantAdministered\":\"" + time + "\"}", Admin.class);
        admin.setAction(action);
        return admin;
    }
}
