/*
 * Maps AlertResult ordinals to small case numbers for switch statements. In the first table,
 * Positive maps to 1 and Negative to 2. In the second, Continue maps to 1. Every other constant
 * reads as 0, because Java zero-fills new int arrays. Both tables are sized by values().length, so
 * every ordinal is a valid index.
 */
package com.brivitra.clinical.lab.collection;

import com.brivitra.clinical.model.mar.AlertResult;

/**
 * Ordinal lookup tables used when switching on {@link AlertResult}.
 */
public final class AlertResultSwitchMap {
    public static final int[] $SwitchMap$com$epic$clinical$model$mar$AlertResult = new int[AlertResult.values().length];
    public static final int[] $SwitchMap$com$epic$clinical$model$mar$AlertResult$;

    static {
        $SwitchMap$com$epic$clinical$model$mar$AlertResult[AlertResult.Positive.ordinal()] = 1;
        $SwitchMap$com$epic$clinical$model$mar$AlertResult[AlertResult.Negative.ordinal()] = 2;
        $SwitchMap$com$epic$clinical$model$mar$AlertResult$ = new int[AlertResult.values().length];
        $SwitchMap$com$epic$clinical$model$mar$AlertResult$[AlertResult.Continue.ordinal()] = 1;
    }
}
