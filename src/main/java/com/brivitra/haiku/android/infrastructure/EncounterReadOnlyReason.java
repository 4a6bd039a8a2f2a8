/*
 * Why an encounter can be read-only: the server marked it so (with a reason), or it belongs to
 * another time zone than the device. Each reason tests one encounter.
 */
package com.brivitra.haiku.android.infrastructure;

import android.text.TextUtils;

public enum EncounterReadOnlyReason {
    Server {
        @Override
        public boolean isEncounterReadOnly(Encounter encounter) {
            return !TextUtils.isEmpty(encounter.getReadOnlyReason());
        }
    },
    DifferentTimeZone {
        @Override
        public boolean isEncounterReadOnly(Encounter encounter) {
            return encounter.isDifferentTimeZone();
        }
    };

    public abstract boolean isEncounterReadOnly(Encounter encounter);
}
