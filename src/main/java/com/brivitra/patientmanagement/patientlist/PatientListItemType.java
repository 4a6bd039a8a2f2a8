/*
 * The kinds of status icons a patient list row can show. Each type's value is its key in the
 * server's status icon flags, and each flag's value becomes a Status of that type.
 */
package com.brivitra.patientmanagement.patientlist;

import com.brivitra.util.ValueHolder;

import java.util.HashMap;
import java.util.Map;

public enum PatientListItemType implements ValueHolder<Integer> {
    Results(1),
    Notes(2);

    private final int value;

    PatientListItemType(int value) {
        this.value = value;
    }

    @Override
    public Integer getValue() {
        return value;
    }

    /**
     * Returns null when no type has the value.
     */
    public static PatientListItemType fromValue(int value) {
        for (PatientListItemType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    /**
     * Keeps the entries whose key is a known type; the others are dropped.
     */
    public static HashMap<PatientListItemType, Status> statusMapFromIntegerMap(Map<Integer, Integer> flags) {
        HashMap<PatientListItemType, Status> result = new HashMap<>();
        for (Map.Entry<Integer, Integer> flag : flags.entrySet()) {
            PatientListItemType type = fromValue(flag.getKey());
            if (type != null) {
                result.put(type, new Status(flag.getValue()));
            }
        }
        return result;
    }

    /**
     * The state the server reports for one status icon.
     */
    public static final class Status implements ValueHolder<Integer> {
        private final int value;

        public Status(int value) {
            this.value = value;
        }

        @Override
        public Integer getValue() {
            return value;
        }
    }
}
