/*
 * Singleton binary operator "||" that joins two booleans with inclusive OR. It has the lowest
 * precedence value, 1, and uses the Operator defaults for type and associativity.
 */
package com.brivitra.haiku.android.infrastructure.logic;

import com.brivitra.haiku.android.infrastructure.expression.Operator;
import com.brivitra.haiku.android.infrastructure.expression.OperatorType;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class OrOperator implements Operator<Boolean> {

	public static final OrOperator INSTANCE = new OrOperator();

	private OrOperator()
	{
	}

	@Override
	public OperatorType getType() {
		return Operator.OperatorKt.defaultType(this);
	}

	@Override
	public final int getPrecedence()
	{
		return LogicalOperator.LogicalOr.getValue();
	}


	public final Boolean apply(List<? extends Boolean> args)
	{
		Intrinsics.checkNotNullParameter(args, "args");
		// Both operands arrive already evaluated, so nothing short-circuits, and only the first
		// two elements are read.
		return (boolean)  args.get(0) | (boolean) args.get(1);
	}

	@Override
	public boolean isLeftAssociative() {
		return Operator.OperatorKt.defaultLeftAssociative(this);
	}

	@Override
	public final String getSymbol()
	{
		return "||";
	}
}
