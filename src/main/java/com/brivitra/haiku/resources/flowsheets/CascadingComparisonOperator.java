/*
 * How a cascading condition compares the entered value with its own value.
 */
package com.brivitra.haiku.resources.flowsheets;

public enum CascadingComparisonOperator
{
    Equal,
    NotEqual,
    Greater,
    GreaterOrEqual,
    Less,
    LessOrEqual
}
