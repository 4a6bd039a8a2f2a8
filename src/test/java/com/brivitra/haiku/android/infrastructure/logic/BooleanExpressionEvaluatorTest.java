/*
 * Runs three condition strings against one map of results keyed "1" to "3", where only "1" is
 * true, and checks precedence and parentheses.
 */
package com.brivitra.haiku.android.infrastructure.logic;

import static org.junit.Assert.assertEquals;

import com.brivitra.haiku.android.infrastructure.expression.Operator;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A condition expression is evaluated over named results, with NOT before AND before XOR before OR and parentheses first. */
public class BooleanExpressionEvaluatorTest {
    @Test
    public void operatorsApplyInPrecedenceOrderOverTheNamedResults() throws Exception {
        // The list is not in precedence order, yet the expected results follow precedence, so the
        // order in the list does not decide binding.
        List<Operator<Boolean>> operators = Arrays.<Operator<Boolean>>asList(AndOperator.INSTANCE, OrOperator.INSTANCE, NotOperator.INSTANCE, XorOperator.INSTANCE);
        Map<String, Boolean> results = new HashMap<>();
        results.put("1", true);
        results.put("2", false);
        results.put("3", false);

        // AND binds first: 2 && 3 gives false, then 1 || false gives true. Reading strictly left
        // to right would give (true || false) && false, which is false.
        assertEquals(true, new BooleanExpressionEvaluator(operators).evaluate("1 || 2 && 3", results));
        assertEquals(false, new BooleanExpressionEvaluator(operators).evaluate("(1 || 2) && 3", results));
        // !2 gives true, 1 ^^ 3 is true XOR false, which is true, and true && true gives true.
        assertEquals(true, new BooleanExpressionEvaluator(operators).evaluate("!2 && (1 ^^ 3)", results));
    }
}
