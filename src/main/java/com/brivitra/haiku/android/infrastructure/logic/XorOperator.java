/*
 * Singleton binary operator "^^" for exclusive OR. Its precedence value, 2, lies between AND and
 * OR, and it uses the Operator defaults for type and associativity.
 */
package com.brivitra.haiku.android.infrastructure.logic;

import com.brivitra.haiku.android.infrastructure.expression.Operator;
import com.brivitra.haiku.android.infrastructure.expression.OperatorType;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class XorOperator implements Operator<Boolean> {

	public static final XorOperator INSTANCE = new XorOperator();

	private XorOperator()
	{
	}

	@Override
	public OperatorType getType() {
		return Operator.OperatorKt.defaultType(this);
	}

	@Override
	public final int getPrecedence()
	{
		return LogicalOperator.LogicalXor.getValue();
	}


	public final Boolean apply(List<? extends Boolean> args)
	{
		Intrinsics.checkNotNullParameter(args, "args");
		// True only when the operands differ: true ^^ false gives true, and true ^^ true gives
		// false.
		return (boolean) args.get(0) ^ (boolean) args.get(1);
	}

	@Override
	public boolean isLeftAssociative() {
		return Operator.OperatorKt.defaultLeftAssociative(this);
	}

	@Override
	public final String getSymbol()
	{
		return "^^";
	}
}
