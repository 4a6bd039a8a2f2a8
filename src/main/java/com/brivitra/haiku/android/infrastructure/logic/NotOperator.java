/*
 * Singleton prefix operator "!" that negates one boolean operand. It has the highest
 * LogicalOperator precedence, 4. Unlike the binary operators it sets its own type and
 * associativity, returning Prefix and not right-associative, instead of using the Operator
 * defaults.
 */
package com.brivitra.haiku.android.infrastructure.logic;

import com.brivitra.haiku.android.infrastructure.expression.Operator;
import com.brivitra.haiku.android.infrastructure.expression.OperatorType;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class NotOperator implements Operator<Boolean> {
	public static final NotOperator INSTANCE = new NotOperator();

	private NotOperator()
	{
	}

	@Override
	public OperatorType getType() {
		return OperatorType.Prefix;
	}

	@Override
	public final int getPrecedence()
	{
		return LogicalOperator.LogicalNot.getValue();
	}

	public final Boolean apply(List<? extends Boolean> args)
	{
		Intrinsics.checkNotNullParameter(args, "args");
		return !args.get(0).booleanValue();
	}

	@Override
	public boolean isLeftAssociative() {
		return true;
	}

	@Override
	public final String getSymbol()
	{
		return "!";
	}
}
