/*
 * Describes one operator for ExpressionParser: its symbol, whether it is prefix or infix, its
 * precedence and associativity, and apply. apply combines already evaluated operands into a
 * result. The parser calls it with one operand for a prefix operator and two for an infix one.
 * OperatorKt supplies the infix and left-associative defaults that an implementation can return.
 */
package com.brivitra.haiku.android.infrastructure.expression;

import java.util.List;

/**
 * A symbol, position, and implementation that can be used by an {@link ExpressionParser} to parse
 * and evaluate logical or mathematical expressions.
 *
 */
public interface Operator<T> {

    /**
     * Used to differentiate the number of operands required by an operator
     */
    OperatorType getType();

    /**
     * The symbol used to identity the operator in an expression string
     */
    String getSymbol();

    /**
     * Returns the operator's precedence - greater values result in the operator being evaluated first
     */
    int getPrecedence();

    /**
     * Returns true if the operator is left associative; otherwise, returns false
     */
    boolean isLeftAssociative();

    /**
     * Perform the operator's intended operation on the provide operands
     *
     * @param operands List of operands to aggregate in this operation
     * @return The product of this operation
     */
    T apply(List<? extends T> operands);

    final class OperatorKt {

        public static <T> OperatorType defaultType(Operator<T> $this) {
            return OperatorType.Infix;
        }

        public static <T> boolean defaultLeftAssociative(Operator<T> $this) {
            return true;
        }
    }
}
