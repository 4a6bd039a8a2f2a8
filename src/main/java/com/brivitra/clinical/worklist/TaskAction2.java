/*
 * Maps five task actions to fixed int codes 0 to 4 and back.
 */
package com.brivitra.clinical.worklist;

public enum TaskAction2 {
    Reactivate(0),
    Edit(1),
    Doc(2),
    Done(3),
    Skip(4);

    private final int value;
    TaskAction2(int i) {
        this.value = i;
    }

    /**
     * Scans values() in declaration order, so get(3) returns Done, and any code outside 0 to 4
     * throws.
     */
    public static TaskAction2 get(int i) {
        for(TaskAction2 action : TaskAction2.values()) {
            if (action.value == i) {
                return action;
            }
        }
        throw new IllegalArgumentException("No TaskAction with value " + i + " exists");
    }

    public int getValue() {
        return value;
    }
}
