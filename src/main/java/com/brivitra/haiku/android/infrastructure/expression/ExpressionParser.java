/*
 * Evaluates expressions by precedence climbing over tokens from a Tokenizer. The constructor sorts
 * the given operators into prefix and infix tables keyed by symbol. evaluate stores the condition
 * map, loads the tokenizer and calls parseExpression. parseExpression takes operands from
 * parseOperand and folds infix operators into the result while their precedence is high enough.
 * parseOperand handles prefix operators, parenthesised groups and operand lookup. Because the
 * tokenizer and conditions are instance fields, one instance must not run two evaluations at once.
 */
package com.brivitra.haiku.android.infrastructure.expression;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses and evaluates a logical expression using tokens retrieved by a {@link Tokenizer} instance.
 *
 */
public class ExpressionParser<T> {

    //region Instance Members

    private final Map<String, Operator<T>> prefixOperators;
    /**
     * Consulted only right after an operand, while prefixOperators is consulted only where an
     * operand is expected, so one symbol can mean different things in the two tables.
     */
    private final Map<String, Operator<T>> infixOperators;
    /**
     * Resolves operands that have no non-null entry in the current conditions map.
     */
    private final Function1<String, T> operandEvaluator;
    /**
     * Holds the parse position for the mutually recursive parse methods; each advance call moves
     * to the next token, and the current token is always the next one to consume.
     */
    private final ExpressionTokenizer tokenizer;
    /**
     * Replaced on every evaluate call and read by parseOperand during that call.
     */
    private Map<String, ? extends T> conditions;
    //endregion

    public ExpressionParser(List<? extends Operator<T>> operators, Function1<? super String, ? extends T> operandEvaluator) throws ParserException {
        Intrinsics.checkNotNullParameter(operators, "operators");
        Intrinsics.checkNotNullParameter(operandEvaluator, "operandEvaluator");
        Map<String, Operator<T>> pre = new LinkedHashMap<>();
        Map<String, Operator<T>> in = new LinkedHashMap<>();
        for (Operator<T> operator : operators) {
            OperatorType type = operator.getType();
            // Each operator goes into one table by its type. A duplicate symbol within a table
            // fails construction, while the same symbol used once as prefix and once as infix is
            // allowed.
            if (type != OperatorType.Prefix) {
                if (type == OperatorType.Infix) {
                    if (in.containsKey(operator.getSymbol())) {
                        throw new ParserException(String.format("Could not initialize parser: Two operators with the same argument count cannot have the same symbol - \"%s\"", operator.getSymbol()));
                    } else {
                        in.put(operator.getSymbol(), operator);
                    }
                }
            } else {
                if (pre.containsKey(operator.getSymbol())) {
                    throw new ParserException(String.format("Could not initialize parser: Two operators with the same argument count cannot have the same symbol - \"%s\"", operator.getSymbol()));
                }
                pre.put(operator.getSymbol(), operator);
            }
        }
        this.prefixOperators = pre;
        this.infixOperators = in;
        this.tokenizer = new ExpressionTokenizer();
        this.operandEvaluator = (Function1<String, T>) operandEvaluator;
        this.conditions = MapsKt.emptyMap();
    }

    //region Class Exceptions
    public static final class ExpressionException extends Exception {
        public ExpressionException(String message) {
            super(message);
            Intrinsics.checkNotNullParameter(message, "message");
        }
    }



    /**
     * Raised when building an instance of a parser fails or an infix operator is not recognized
     *
     */
    public static final class ParserException extends Exception {
        public ParserException(String message) {
            super(message);
            Intrinsics.checkNotNullParameter(message, "message");
        }
    }

    /**
     * Raised when there is an unrecoverable syntax error in a mathematical or logical expression
     *
     */
    public static final class SyntaxException extends Exception {
        public SyntaxException(String message) {
            super(message);
            Intrinsics.checkNotNullParameter(message, "message");
        }
    }
    //endregion

    //region Expression Parsing and Evaluation

    /**
     * Parses and evaluates an expression
     *
     * @param expression The expression to parse and evaluate
     * @param conditions Set of substitutions for operands that represent conditions that have
     *                   assigned values
     * @return The evaluation of the parsed expression of type T
     * @throws SyntaxException An unrecoverable syntax error in a mathematical or logical expression
     */
    final public T evaluate(String expression, Map<String, ? extends T> conditions) throws SyntaxException, ParserException, ExpressionException {
        Intrinsics.checkNotNullParameter(expression, "expression");
        Intrinsics.checkNotNullParameter(conditions, "conditions");
        // Set before parsing starts because parseOperand reads it during the recursive descent.
        this.conditions = conditions;
        this.tokenizer.tokenize(expression);
        // Loads the first token, since parseOperand starts by inspecting the current token.
        this.tokenizer.advance();
        // A minimum of 1 means an infix operator with precedence below 1 is never applied at this
        // level; its token is left current, and the check below throws.
        T result = parseExpression(1);
        ParserToken token = this.tokenizer.getCurrentToken();
        if (Intrinsics.areEqual(token, ParserToken.EndToken.instance)) {
            return result;
        }
        // A leftover closing parenthesis means more closes than opens, as in a); any other
        // leftover token is reported as an unexpected end.
        if (Intrinsics.areEqual(token, ParserToken.CloseParenToken.instance)) {
            throw new SyntaxException("Could not parse expression: Mismatched parentheses");
        }
        throw new SyntaxException("Could not parse expression: reached end unexpectedly");
    }

    /**
     * Parses an expression of operands or nested sub-expressions into a single expression that can
     * be evaluated
     *
     * @param minPrecedence The minimum operator precedence to include in atomic operations
     * @return An expression of type T that is the product of all operator operations
     * @throws SyntaxException An unrecoverable syntax error in a mathematical or logical expression
     */
    private T parseExpression(int minPrecedence) throws SyntaxException, ParserException {
        Operator<T> operator;
        List<T> operands;
        // The left side may itself consume a prefix operator or a whole parenthesised group.
        T result = parseOperand();
        while (true) {
            ParserToken nextToken = this.tokenizer.getCurrentToken();
            if (Intrinsics.areEqual(nextToken, ParserToken.EndToken.instance)) {
                return result;
            }
            ParserToken token = this.tokenizer.getCurrentToken();
            // After an operand, an operator token must be infix; an unknown symbol here raises
            // ParserException, while an unknown symbol in operand position raises SyntaxException.
            if (token instanceof ParserToken.OperatorToken) {
                operator = this.infixOperators.get(((ParserToken.OperatorToken) token).getSymbol());
                if (operator == null) {
                    throw new ParserException(String.format("Could not parse expression: Unrecogized operator \"%s\"", ((ParserToken.OperatorToken) token).getSymbol()));
                }
            } else if ((token instanceof ParserToken.CloseParenToken) || Intrinsics.areEqual(token, ParserToken.EndToken.instance)) {
                // A closing parenthesis or the end stops this level without consuming the token,
                // so the parenthesis stays for parseOperand's group check or for evaluate.
                operator = null;
            } else if (token instanceof ParserToken.OpenParenToken) {
                // An opening parenthesis directly after an operand, as in a (b), is rejected.
                throw new SyntaxException("Could not parse expression: Unexpected parenthesis");
            } else if (token instanceof ParserToken.OperandToken) {
                // So is a second operand with no operator in between, as in a b.
                String format = String.format("Could not parse expression: Unexpected operand \"%s\"", Arrays.copyOf(new Object[]{((ParserToken.OperandToken) token).getSymbol()}, 1));
                Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
                throw new SyntaxException(format);
            } else {
                throw new NoWhenBranchMatchedException();
            }
            // With * at precedence 2 and + at 1, both left associative, take a + b * c. The +
            // passes minPrecedence 1, so its right side is parsed at minimum 2. That call takes b,
            // applies * to b and c, and returns at the end; + is then applied to a and that
            // result.
            if (operator != null && operator.getPrecedence() >= minPrecedence) {
                this.tokenizer.advance();
                // Left-associative operators parse their right side one level higher, so an equal
                // operator stops it: a - b - c becomes (a - b) - c. Right-associative ones reuse
                // their own level, so a ^ b ^ c becomes a ^ (b ^ c).
                if (operator.isLeftAssociative()) {
                    operands = CollectionsKt.listOf(result, parseExpression(operator.getPrecedence() + 1));
                } else {
                    operands = CollectionsKt.listOf(result, parseExpression(operator.getPrecedence()));
                }
                // The combined value becomes the new left side, and the loop then checks the token
                // after the right side.
                result = operator.apply(operands);
            } else {
                // A lower-precedence operator is left current for an outer call, whose lower
                // minimum it may meet.
                return result;
            }
        }
    }

    /**
     * Returns the appropriate operand or sub-expression
     *
     * @return An operand or sub-operation as an expression of type T
     * @throws SyntaxException An unrecoverable syntax error in a mathematical or logical expression
     */
    private T parseOperand() throws SyntaxException, ParserException {
        T result;
        ParserToken token = this.tokenizer.getCurrentToken();
        if (token instanceof ParserToken.OperatorToken) {
            // Only a prefix symbol is accepted where an operand is expected; an infix-only symbol
            // here raises SyntaxException.
            Operator<T> operator = this.prefixOperators.get(((ParserToken.OperatorToken) token).getSymbol());
            if (operator != null) {
                this.tokenizer.advance();
                // The operand is parsed at the operator's own precedence, which sets its reach.
                // With not at 1 and and at 2, not a and b applies not to (a and b). With a prefix
                // at 3 and + at 1, the prefix in ~a + b applies only to a.
                return operator.apply(CollectionsKt.listOf(parseExpression(operator.getPrecedence())));
            }
            String format = String.format("Could not parse expression: Unrecogized operator \"%s\"", Arrays.copyOf(new Object[]{((ParserToken.OperatorToken) token).getSymbol()}, 1));
            Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
            throw new SyntaxException(format);
        } else if (token instanceof ParserToken.OperandToken) {
            // The token is consumed before its value is looked up, so the evaluator runs with the
            // tokenizer already on the next token.
            this.tokenizer.advance();
            result = this.conditions.get(((ParserToken.OperandToken) token).getSymbol());
            // A missing key and a null value both fall through to the operand evaluator, which
            // receives the raw symbol.
            if (result == null) {
                return this.operandEvaluator.invoke(((ParserToken.OperandToken) token).getSymbol());
            }
        } else if (token instanceof ParserToken.CloseParenToken) {
            throw new SyntaxException("Could not parse expression: Mismatched parentheses");
        } else if (token instanceof ParserToken.EndToken) {
            throw new SyntaxException("Could not parse expression: reached end unexpectedly");
        } else if (!(token instanceof ParserToken.OpenParenToken)) {
            throw new NoWhenBranchMatchedException();
        } else {
            // Inside parentheses the minimum resets to 1, so any infix operator can apply within
            // the group.
            this.tokenizer.advance();
            result = parseExpression(1);
            if (!Intrinsics.areEqual(this.tokenizer.getCurrentToken(), ParserToken.CloseParenToken.instance)) {
                // The group must end exactly at a closing parenthesis, which is then consumed.
                throw new SyntaxException("Could not parse expression: Mismatched parentheses");
            }
            this.tokenizer.advance();
        }
        return result;
    }
    //endregion
}
