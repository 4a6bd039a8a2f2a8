package com.brivitra.haiku.android.infrastructure.expression;

/**
 * Used to differentiate the number of operands required by an operator.
 *
 */
public enum  OperatorType {

    /**
     * The expression references only one token, which is found after the operator in the expression
     * string
     */
    Prefix,
    /**
     * The expression references two tokens - one before and one after the operator in the
     * expression string
     */
    Infix
}
