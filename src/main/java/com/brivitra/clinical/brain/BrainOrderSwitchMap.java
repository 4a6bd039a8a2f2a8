/*
 * Holds two ordinal-to-case tables, one for TaskType and one for LinkedOrderType. The
 * LinkedOrderType table is read by linkedOrderText in BrainTooltipsKt. An enum constant left
 * unmapped keeps 0, which the switches treat as their default branch.
 */
package com.brivitra.clinical.brain;

import com.brivitra.clinical.brain.model.TaskType;
import com.brivitra.clinical.model.mar.LinkedOrderType;

public final class BrainOrderSwitchMap {
    public static final int[] $SwitchMap$com$epic$clinical$brain$model$q = new int[TaskType.values().length];
    public static final int[] $SwitchMap$com$epic$clinical$model$mar$LinkedOrderType;

    static {
        $SwitchMap$com$epic$clinical$brain$model$q[TaskType.Flowsheets.ordinal()] = 1;
        $SwitchMap$com$epic$clinical$brain$model$q[TaskType.Lab.ordinal()] = 2;
        $SwitchMap$com$epic$clinical$brain$model$q[TaskType.WorkList.ordinal()] = 3;
        $SwitchMap$com$epic$clinical$brain$model$q[TaskType.Administration.ordinal()] = 4;
        // Sized from LinkedOrderType.values() when the class loads, so every constant has an
        // entry. Or, And, FollowedBy and None become cases 1 to 4; any other constant stays 0,
        // which makes linkedOrderText throw NoWhenBranchMatchedException.
        $SwitchMap$com$epic$clinical$model$mar$LinkedOrderType = new int[LinkedOrderType.values().length];
        $SwitchMap$com$epic$clinical$model$mar$LinkedOrderType[LinkedOrderType.Or.ordinal()] = 1;
        $SwitchMap$com$epic$clinical$model$mar$LinkedOrderType[LinkedOrderType.And.ordinal()] = 2;
        $SwitchMap$com$epic$clinical$model$mar$LinkedOrderType[LinkedOrderType.FollowedBy.ordinal()] = 3;
        $SwitchMap$com$epic$clinical$model$mar$LinkedOrderType[LinkedOrderType.None.ordinal()] = 4;
    }
}
