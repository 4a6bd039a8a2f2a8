/*
 * Maps each TaskType ordinal to the case number that buildTaskTooltip switches on. Types not
 * listed keep 0, so they reach that switch's default branch and get the worklist text.
 */
package com.brivitra.clinical.brain;

import com.brivitra.clinical.brain.model.TaskType;

public final class BrainTaskTypeSwitchMap {
    public static final int[] $SwitchMap$com$epic$clinical$brain$model$q = new int[TaskType.values().length];

    static {
        $SwitchMap$com$epic$clinical$brain$model$q[TaskType.Administration.ordinal()] = 1;
        $SwitchMap$com$epic$clinical$brain$model$q[TaskType.Flowsheets.ordinal()] = 2;
        $SwitchMap$com$epic$clinical$brain$model$q[TaskType.Lab.ordinal()] = 3;
        $SwitchMap$com$epic$clinical$brain$model$q[TaskType.WorkList.ordinal()] = 4;
    }
}
