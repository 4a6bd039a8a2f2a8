/*
 * Singleton binary operator of the boolean expression parser that combines two operands with AND,
 * written "&&". It reports precedence 3 from LogicalOperator, between NOT (4) and XOR (2), and
 * takes its type and associativity from the Operator defaults.
 */
package com.brivitra.haiku.android.infrastructure.logic;

import com.brivitra.haiku.android.infrastructure.expression.Operator;
import com.brivitra.haiku.android.infrastructure.expression.OperatorType;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class AndOperator implements Operator<Boolean> {
    public static final AndOperator INSTANCE = new AndOperator();

    private AndOperator()
    {
    }

    @Override
    public OperatorType getType() {
        return Operator.OperatorKt.defaultType(this);
    }

    @Override
    public final int getPrecedence()
    {
        return LogicalOperator.LogicalAnd.getValue();
    }


    public final Boolean apply(List<? extends Boolean> args)
    {
        Intrinsics.checkNotNullParameter(args, "args");
        // Only the first two elements are read, and a null element fails on unboxing.
        return (boolean) args.get(0) & (boolean) args.get(1);
    }

    @Override
    public boolean isLeftAssociative() {
        return Operator.OperatorKt.defaultLeftAssociative(this);
    }

    @Override
    public final String getSymbol()
    {
        return "&&";
    }
}
