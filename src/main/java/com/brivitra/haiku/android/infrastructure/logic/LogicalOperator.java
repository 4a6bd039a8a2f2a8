/*
 * Precedence values for the logical operators, from NOT at 4 down to OR at 1.
 */
package com.brivitra.haiku.android.infrastructure.logic;

public enum LogicalOperator {
	LogicalNot(4),
	LogicalAnd(3),
	LogicalXor(2),
	LogicalOr(1);

	private final int value;

	private LogicalOperator(int value) {
		this.value = value;
	}

	public final int getValue() {
		return this.value;
	}
}
