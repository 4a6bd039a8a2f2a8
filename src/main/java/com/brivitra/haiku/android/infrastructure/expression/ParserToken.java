/*
 * Defines the token kinds that the parser reads from a Tokenizer. Parentheses and the end marker
 * are single shared instances, while operator and operand tokens carry a symbol and compare by it.
 * The private constructor lets only the nested classes extend ParserToken, so the parser's
 * instanceof chains cover every kind.
 */
package com.brivitra.haiku.android.infrastructure.expression;

import kotlin.jvm.internal.Intrinsics;

/**
 * Represents a token that is a part of an expression being parsed
 *
 * @see Tokenizer
 */
public abstract class ParserToken {
    //region Class Constructor

    /**
     * Private new instance constructor
     */
    private ParserToken() {}
    //endregion

    //region Token Sub Class Definitions

    /**
     * An opening parenthesis token used to represent a sub expression
     *
     */
    public static final class OpenParenToken extends ParserToken {
        /**
         * The private constructor allows no other instance, so an instanceof test and equality
         * with this field give the same answer.
         */
        public static final OpenParenToken instance = new OpenParenToken();

        /**
         * Private new instance constructor
         */
        private OpenParenToken() {
            super();
        }
    }

    /**
     * A closing parenthesis token used to represent a sub expression
     *
     */
    public static final class CloseParenToken extends ParserToken {
        /**
         * ExpressionParser checks for a closing parenthesis both with instanceof and by equality
         * with this instance; the two agree because this is the only one.
         */
        public static final CloseParenToken instance = new CloseParenToken();

        /**
         * Private new instance constructor
         */
        private CloseParenToken() {
            super();
        }

    }

    /**
     * A token to represent an operator
     *
     */
    public static final class OperatorToken extends ParserToken {

        /**
         * The raw operator text; ExpressionParser looks it up in its prefix or infix table
         * depending on where the token appears.
         */
        private final String symbol;

        /**
         * Initializes a new instance of {@link OperatorToken} class.
         *
         * @param symbol The expression symbol for the operator represented by this token.
         */
        public OperatorToken(String symbol) {
            super();
            Intrinsics.checkNotNullParameter(symbol, "symbol");
            this.symbol = symbol;
        }

        /**
         * The expression symbol for the operator represented by this token.
         */
        public final String getSymbol() {
            return this.symbol;
        }

        /**
         * Two operator tokens are equal when their symbols match, even as different objects; an
         * operand token with the same symbol is never equal to one.
         */
        @Override
        public boolean equals(Object some) {
            if (this != some) {
                if (!(some instanceof OperatorToken) || !Intrinsics.areEqual(this.symbol, ((OperatorToken) some).symbol)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            String it = this.symbol;
            // Hashes only the symbol, matching equals; a null symbol would hash to 0.
            return it != null ? it.hashCode() : 0;
        }

        @Override
        public String toString() {
            // A token for + prints as Operator(symbol=+).
            return "Operator(symbol=" + this.symbol + ")";
        }
    }

    /**
     * A token representing and operand
     *
     */
    public static final class OperandToken extends ParserToken {

        /**
         * Either a literal or a name; ExpressionParser first looks it up in the conditions map and
         * otherwise passes it to the operand evaluator.
         */
        private final String symbol;

        /**
         * Initializes a new instance of {@link OperandToken} class.
         *
         * @param symbol The string value representing the operand, which can be a literal value or condition reference
         */
        public OperandToken(String symbol) {
            super();
            Intrinsics.checkNotNullParameter(symbol, "symbol");
            this.symbol = symbol;
        }

        /**
         * The string value representing the operand, which can be a literal value or condition reference.
         */
        public final String getSymbol() {
            return this.symbol;
        }

        /**
         * Value equality by symbol, as in OperatorToken, but only between operand tokens.
         */
        @Override
        public boolean equals(Object some) {
            if (this != some) {
                if (!(some instanceof OperandToken) || !Intrinsics.areEqual(this.symbol, ((OperandToken) some).symbol)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            String it = this.symbol;
            // Consistent with equals: tokens with equal symbols hash alike.
            return it != null ? it.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "Operand(symbol=" + this.symbol + ")";
        }
    }

    /**
     * A token to mark the end of expression parsing
     *
     */
    public static final class EndToken extends ParserToken {
        /**
         * Stops parsing at every level, and evaluate returns a result only when this token is
         * current after parsing.
         */
        public static final EndToken instance = new EndToken();

        /**
         * Private new instance constructor
         */
        private EndToken() {
            super();
        }
    }
    //endregion
}
