/*
 * Boolean specialisation of ExpressionParser that supplies the four logical operator singletons as
 * default operators and ParseBooleanFunction as the default operand evaluator. The second
 * constructor has the shape of Kotlin's default-argument bridge: set mask bits swap in those
 * defaults, then it delegates to the primary constructor, which checks both arguments after the
 * parser is built.
 */
package com.brivitra.haiku.android.infrastructure.logic;

import com.brivitra.haiku.android.infrastructure.expression.ExpressionParser;
import com.brivitra.haiku.android.infrastructure.expression.Operator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class BooleanExpressionEvaluator extends ExpressionParser<Boolean> {

	private static final List<Operator<Boolean>> DEFAULT_OPERATORS = CollectionsKt.listOf(new Operator[]{
			AndOperator.INSTANCE,
			OrOperator.INSTANCE,
			NotOperator.INSTANCE,
			XorOperator.INSTANCE
	});

	private static final Function1<String, Boolean> DEFAULT_OPERAND_EVALUATOR = ParseBooleanFunction.INSTANCE;

	/**
	 * @param operators the operators the parser understands.
	 * @param operandEvaluator a function that evaluates operands.
	 */
	public BooleanExpressionEvaluator(List<? extends Operator<Boolean>> operators, Function1<? super String, Boolean> operandEvaluator) throws ExpressionParser.ParserException
	{
		super(operators, operandEvaluator);
		Intrinsics.checkNotNullParameter(operators, "operators");
		Intrinsics.checkNotNullParameter(operandEvaluator, "operandEvaluator");
	}

	/**
	 * With the default operand evaluator (an operand's text read as a boolean).
	 */
	public BooleanExpressionEvaluator(List<? extends Operator<Boolean>> operators) throws ExpressionParser.ParserException {
		this(operators, DEFAULT_OPERAND_EVALUATOR);
	}

	/**
	 * Bits of the mask select the default operators (1) and the default operand evaluator (2).
	 */
	public BooleanExpressionEvaluator(List operators, Function1 operandEvaluator, int mask, DefaultConstructorMarker marker) throws ExpressionParser.ParserException {
		// Example: mask 3 ignores both passed values, mask 1 replaces only the operator list, and
		// mask 0 passes both through unchanged.
		this(((mask & 1) != 0) ? DEFAULT_OPERATORS : operators, ((mask & 2) != 0) ? DEFAULT_OPERAND_EVALUATOR : operandEvaluator);
	}
}
