/*
 * Splits an expression into a queue of parser tokens for a parser to take one at a time. tokenize
 * lowercases and trims the text, then repeatedly strips whitespace and matches an operand, an
 * operator run or a parenthesis at the front of the remaining region. advance moves the next
 * queued token into currentToken, or EndToken once the queue is empty. Because of this, tokenize
 * must run before the first advance.
 */
package com.brivitra.haiku.android.infrastructure.expression

import java.util.LinkedList
import java.util.Locale
import java.util.Queue
import java.util.regex.Matcher
import java.util.regex.Pattern

class ExpressionTokenizer(private val operatorPattern: Pattern = Pattern.compile("[!?=<>+\\-^*/\\\\|&:%~]+"),
                          private val operandPattern: Pattern = Pattern.compile("[\\w.]+")) {
    private val leftParenPattern: Pattern = Pattern.compile("\\(")
    private val rightParenPattern: Pattern = Pattern.compile("\\)")
    private val tokens: Queue<ParserToken> = LinkedList()

    var currentToken: ParserToken = ParserToken.EndToken.instance
        private set

    @Throws(ExpressionParser.ExpressionException::class)
    private fun nextToken(matcher: Matcher, whiteSpace: Pattern): ParserToken {
        // Operands are tried before operators. A run of operator characters becomes one token, so
        // a=-1 yields a, =- and 1.
        match(matcher, whiteSpace) // burn white space

        val operand = match(matcher, operandPattern)
        if (operand != null) {
            return ParserToken.OperandToken(operand)
        }

        val operator = match(matcher, operatorPattern)
        if (operator != null) {
            return ParserToken.OperatorToken(operator)
        }

        if (match(matcher, leftParenPattern) != null) {
            return ParserToken.OpenParenToken.instance
        }

        if (match(matcher, rightParenPattern) != null) {
            return ParserToken.CloseParenToken.instance
        }

        // Whitespace has already been consumed and the region is not empty, so . captures the
        // offending character for the message, for example $ in a$b.
        matcher.usePattern(Pattern.compile(".")).lookingAt()
        val s = matcher.group()
        throw ExpressionParser.ExpressionException("ExpressionLexer: character not recognized ($s)")
    }

    private fun match(matcher: Matcher, pattern: Pattern): String? {
        if (matcher.usePattern(pattern).lookingAt()) {
            val s = matcher.group()
            // Moving the region start past the match makes the next lookingAt begin at the
            // following character.
            matcher.region(matcher.end(), matcher.regionEnd())
            return s
        }

        return null
    }

    fun advance() {
        currentToken = if (tokens.isNotEmpty()) tokens.remove() else ParserToken.EndToken.instance
    }

    @Throws(ExpressionParser.ExpressionException::class)
    fun tokenize(expression: String) {
        val whiteSpace = Pattern.compile("\\s+")
        // Trimming matters: trailing whitespace would leave an empty region, where no pattern
        // matches and group would fail. tokenize adds to the queue without clearing it.
        val matcher = whiteSpace.matcher(expression.lowercase(Locale.ROOT).trim())

        while (matcher.regionStart() < matcher.regionEnd()) {
            tokens.add(nextToken(matcher, whiteSpace))
        }
    }
}
