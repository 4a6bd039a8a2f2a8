/*
 * Decides which cascading groups of a flowsheet row are triggered by a value the user entered.
 * findMatchingGroups skips rows without groups or of String type. evaluateGroups then tests each
 * condition of a group by the row's value type and names the results "1", "2" and so on, in
 * condition order. normalizeLogic rewrites the group's evalLogic from words to symbols, and
 * BooleanExpressionEvaluator evaluates it over those named results with the And, Or and Not
 * operators. Text comparisons are case-insensitive, numeric ones parse both sides as doubles, and
 * any unparsable number makes that condition false.
 */
package com.brivitra.clinical.flowsheets.cascade

import android.util.Log
import com.brivitra.clinical.flowsheets.FlowsheetUtils
import com.brivitra.haiku.android.infrastructure.expression.Operator
import com.brivitra.haiku.android.infrastructure.logic.AndOperator
import com.brivitra.haiku.android.infrastructure.logic.BooleanExpressionEvaluator
import com.brivitra.haiku.android.infrastructure.logic.NotOperator
import com.brivitra.haiku.android.infrastructure.logic.OrOperator
import com.brivitra.haiku.resources.flowsheets.CascadingComparisonOperator
import com.brivitra.haiku.resources.flowsheets.CascadingGroupEntity
import com.brivitra.haiku.resources.flowsheets.RowEntity
import com.brivitra.haiku.resources.flowsheets.ValueType
import java.util.Locale

/**
 * An evaluator class for cascading groups.
 */
internal class CascadingEvaluator {

    /** A list of evaluators that are used for expression parsing. */
    private val evaluators: List<Operator<Boolean>> = listOf(
        AndOperator.INSTANCE, OrOperator.INSTANCE, NotOperator.INSTANCE
    )

    // Public functions

    fun findMatchingGroups(row: RowEntity, value: String): List<CascadingGroupEntity> {
        val groups = row.cascadingGroups
        val valueType = row.valueType
        // Returns an empty list, never null, when the row cannot cascade.
        return if (groups.isNullOrEmpty() || valueType == ValueType.String) {
            emptyList()
        } else {
            evaluateGroups(groups, value, valueType)
        }
    }

    /**
     * Evaluate cascading groups and return groups that match.
     * @param groups        List of cascading groups to evaluate.
     * @param enteredValue  The entered value.
     * @param type          Type of the value entered by the user.
     * @return Cascading groups with a matching condition, or an empty list if any expression fails to parse.
     */
    private fun evaluateGroups(
        groups: List<CascadingGroupEntity>,
        enteredValue: String,
        type: ValueType
    ): List<CascadingGroupEntity> {
        return groups.mapNotNull { group ->
            var counter = 0
            // Conditions are numbered from 1 in list order so evalLogic can refer to them by
            // number. For example, conditions Greater 5 and Less 10 on a numeric value "7" give
            // {"1"=true, "2"=true}, and "1 AND 2" becomes "1 && 2", which is true.
            val validParameters = group.conditions.associate { condition ->
                counter++
                val conditionNumber = counter.toString()
                // Every condition is evaluated before evalLogic is read, even ones the expression
                // never refers to.
                val evaluation = evaluateByType(condition.operator, enteredValue, condition.value, type)
                conditionNumber to evaluation
            }

            try {
                // A group with no conditions never matches, and its evalLogic is not evaluated at
                // all because the && short-circuits.
                group.takeIf {
                    validParameters.isNotEmpty() &&
                        BooleanExpressionEvaluator(evaluators).evaluate(normalizeLogic(it.evalLogic), validParameters)
                }
            } catch (e: Exception) {
                Log.e("Condition Evaluator", "Expression parsing failed with the following error: \"${e.message}\"")
                // This return leaves evaluateGroups itself, not just the lambda, so one failing
                // expression also drops the groups already matched.
                return emptyList()
            }
        }
    }

    /**
     * Converts logic Strings to ones that can be used for expression parsing.
     * e.g. AND -> &&
     *      OR  -> ||
     *      NOT -> !
     * @param logic  The expression to convert, e.g. 1 AND 2 OR 3.
     * @return The converted expression, e.g. 1 && 2 || 3.
     */
    private fun normalizeLogic(logic: String) =
        logic.lowercase(Locale.getDefault()).replace("and", "&&").replace("or", "||").replace("not", "!")

    /**
     * Evaluate a condition with a enteredValue that is of a certain type.
     * @param operator        The operator.
     * @param enteredValue    The enteredValue.
     * @param conditionValue  The condition to compare against.
     * @param type            Type of the value entered by the user.
     * @return True if the condition is met, false otherwise.
     */
    private fun evaluateByType(
        operator: CascadingComparisonOperator,
        enteredValue: String,
        conditionValue: String,
        type: ValueType
    ) = when (type) {
        // Category and MultiValue have their own rules, Numeric goes straight to number parsing,
        // and every other type falls back to text comparison.
        ValueType.Category -> evaluateCategory(operator, enteredValue, conditionValue)
        ValueType.Numeric -> evaluateNumeric(operator, enteredValue, conditionValue)
        ValueType.MultiValue -> evaluateMultiValue(operator, enteredValue, conditionValue)
        else -> evaluateText(operator, enteredValue, conditionValue)
    }

    /**
     * Evaluate a Category condition. Only CascadingComparisonOperator.Equal and NotEqual can be met.
     * @param operator        The operator.
     * @param enteredValue    The enteredValue.
     * @param conditionValue  The condition to compare against.
     * @return True if the condition is met, false otherwise.
     */
    private fun evaluateCategory(
        operator: CascadingComparisonOperator,
        enteredValue: String,
        conditionValue: String
    ): Boolean {
        // FlowsheetsUtils turns the entered value into its category title before comparing. The
        // comparison with conditionValue is exact and case-sensitive, unlike text.
        val preparedEnteredValue = FlowsheetUtils.extractMiddleLine(enteredValue)

        return when (operator) {
            CascadingComparisonOperator.Equal -> conditionValue == preparedEnteredValue
            CascadingComparisonOperator.NotEqual -> conditionValue != preparedEnteredValue
            else -> false
        }
    }

    /**
     * Evaluate a condition with a enteredValue that is of a certain type.
     * @param operator        The operator.
     * @param enteredValue    The enteredValue. Multiple values will be split by semicolons and these values should be
     * treated as separate.
     * @param conditionValue  The condition to compare against.
     * @return True if the condition is met, false otherwise.
     */
    private fun evaluateMultiValue(
        operator: CascadingComparisonOperator,
        enteredValue: String,
        conditionValue: String
    ): Boolean {
        // For example, entered "a;b" fails NotEqual "a" because one part equals it, but passes
        // Equal "b" because one part matches. Each part is compared case-insensitively, and spaces
        // around parts are not trimmed.
        val enteredValues = enteredValue.split(';')
        val evaluate = { entered: String -> evaluateText(operator, entered, conditionValue) }

        // NotEqual must hold for every value, any other operator for at least one
        return when (operator) {
            CascadingComparisonOperator.NotEqual -> enteredValues.all(evaluate)
            else -> enteredValues.any(evaluate)
        }
    }

    /**
     * Compares text.
     * @param operator The operator.
     * @param enteredValue Text entered by the user.
     * @param conditionValue The condition to compare against.
     *
     * Note however unlike standard text fields, our Cascading conditions will be case insensitive.
     *
     * @return True if the condition is met.  Otherwise false.
     */
    private fun evaluateText(
        operator: CascadingComparisonOperator,
        enteredValue: String,
        conditionValue: String
    ): Boolean {
        // Both sides are lowercased with the default locale, so "Yes" and "YES" are Equal.
        val enteredUpperCase = enteredValue.lowercase(Locale.getDefault())
        val conditionUpperCase = conditionValue.lowercase(Locale.getDefault())

        // Equal and NotEqual compare the lowercased strings. Ordering operators reparse them as
        // numbers, so "10" Greater "9" is true while "abc" Greater "9" is false.
        return when (operator) {
            // Text specific
            CascadingComparisonOperator.Equal -> enteredUpperCase == conditionUpperCase
            CascadingComparisonOperator.NotEqual -> enteredUpperCase != conditionUpperCase

            // Numeric inequality
            CascadingComparisonOperator.Greater,
            CascadingComparisonOperator.GreaterOrEqual,
            CascadingComparisonOperator.Less,
            CascadingComparisonOperator.LessOrEqual -> evaluateNumeric(operator, enteredUpperCase, conditionUpperCase)

            // Numeric equality and if cases don't handle the operator
            else -> false
        }
    }

    /**
     * Compares numbers.
     * @param operator        The operator.
     * @param enteredValue    Text entered by the user.  Will try to convert this to a double.
     * @param conditionValue  The condition to compare against.  Will try to convert this to a double.
     * @return True if the condition is met. Otherwise false if the enteredValue cannot be converted to a value.
     */
    private fun evaluateNumeric(
        operator: CascadingComparisonOperator,
        enteredValue: String,
        conditionValue: String
    ): Boolean {
        val enteredDoubleValue: Double
        val conditionDoubleValue: Double

        // Both parses sit in one try, so a bad entered value or a bad condition value makes the
        // condition false, even for NotEqual. For example, "7.5" LessOrEqual "8" is true, while
        // "n/a" with any operator is false.
        try {
            enteredDoubleValue = enteredValue.toDouble()
            conditionDoubleValue = conditionValue.toDouble()
        } catch (e: NumberFormatException) {
            // If the value cannot be compared numerically then the condition fails
            return false
        }

        // Parsed values compare as numbers, so "1" Equal "1.0" is true.
        return when (operator) {
            // Numeric equality
            CascadingComparisonOperator.Equal -> enteredDoubleValue == conditionDoubleValue
            CascadingComparisonOperator.NotEqual -> enteredDoubleValue != conditionDoubleValue

            // Numeric inequality
            CascadingComparisonOperator.Greater -> enteredDoubleValue > conditionDoubleValue
            CascadingComparisonOperator.GreaterOrEqual -> enteredDoubleValue >= conditionDoubleValue
            CascadingComparisonOperator.Less -> enteredDoubleValue < conditionDoubleValue
            CascadingComparisonOperator.LessOrEqual -> enteredDoubleValue <= conditionDoubleValue

            // Text cases should already have been handled
            else -> false
        }
    }
}
