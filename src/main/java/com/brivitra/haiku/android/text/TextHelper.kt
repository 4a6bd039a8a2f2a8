/*
 * Static text helpers for comparing, joining, trimming, padding and unescaping strings. Most joins
 * route through joinTokens, which drops nulls and optionally empties. The query helpers work as a
 * pair: splitQueryTerms yields terms that can include empty strings from repeated spaces, and
 * containsInOrder skips those.
 */
package com.brivitra.haiku.android.text

import android.text.TextUtils
import java.util.Locale

object TextHelper {
    /**
     * Single character, so truncateAndPad's output length counts it as one.
     */
    const val ELLIPSIS = '\u2026'

    @JvmStatic
    fun equalStrings(string1: String?, string2: String?): Boolean = TextUtils.equals(string1, string2)

    @JvmStatic
    fun joinWithCaret(vararg pieces: CharSequence?): String = joinPieces("^", *pieces)

    @JvmStatic
    fun containsInOrder(valueToTest: String, filterPieces: Array<String>): Boolean {
        var startPosition = 0

        for (piece in filterPieces) {
            if (piece.isEmpty()) {
                continue
            }

            val pieceIndex = valueToTest.indexOf(piece, startPosition)
            if (pieceIndex == -1) {
                return false
            }

            startPosition = pieceIndex + piece.length
        }

        return true
    }

    @JvmStatic
    fun endsWithIgnoreCase(string: String, suffix: CharSequence): Boolean = string.endsWith(suffix, ignoreCase = true)

    @JvmStatic
    fun stripEpicTags(string: String): String? {
        if (string.length < 1) {
            return ""
        }

        // The marker comments are removed before unescaping, so an escaped marker written as
        // &lt;!--...--&gt; survives as literal text.
        return unescapeHtml(string.replace("<!--EPICE-->".toRegex(), "").replace("<!--EPICS-->".toRegex(), ""))
    }

    @JvmStatic
    fun firstWord(string: String?): String? {
        if (string?.contains(" ") == true) {
            // Returns the text before the first space; null or space-free input comes back
            // unchanged.
            return string.substring(0, string.indexOf(" "))
        }

        return string
    }

    @JvmStatic
    fun splitQueryTerms(query: String, isMatchCaseQuery: Boolean): Array<String> {
        // Case is folded with the device's default locale unless the query is match-case.
        val lowercaseQuery = if (isMatchCaseQuery) query else query.lowercase(Locale.getDefault())
        // dropLastWhile removes only trailing empty terms; doubled or leading spaces still yield
        // empty terms.
        return lowercaseQuery.split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()
    }

    /** Server HTML (row info with its links) made safe to show: its markup and links stay; script elements, event-handler attributes and tags with script-scheme links go. */
    @JvmStatic
    fun sanitizeForHtml(string: String): String {
        var previous: String
        var result = string
        do {
            previous = result
            result = result.replace(Regex("(?is)<script\\b.*?</script\\s*>"), "").replace(Regex("(?is)</?script\\b[^>]*>?"), "")
            result = HTML_TAG.replace(result) { sanitizeTag(it.value) }
        } while (result != previous)
        return result
    }

    private val HTML_TAG = Regex("</?[a-zA-Z][^>\"']*(?:(?:\"[^\"]*\"|'[^']*')[^>\"']*)*>?")

    private fun sanitizeTag(tag: String): String {
        val withoutEvents = tag.replace(Regex("(?i)(?<=[\\s/\"'])on[a-z]+\\s*=\\s*(?:\"[^\"]*\"|'[^']*'|[^\\s>]*)"), "")
        val normalized = Regex("(?i)&#(x?)0*([0-9a-f]+);?").replace(withoutEvents) { m ->
            (m.groupValues[2].toIntOrNull(if (m.groupValues[1].isEmpty()) 10 else 16) ?: 0).toChar().toString()
        }.replace(Regex("(?i)&colon;"), ":").replace(Regex("(?i)&(?:tab|newline);"), "").filter { it > ' ' }.lowercase(Locale.ROOT)
        return if (Regex("=[\"']?(?:java|vb|live)script:").containsMatchIn(normalized)) "" else withoutEvents
    }

    @JvmStatic
    fun unescapeHtml(string: String?): String? {
        if (string == null || string.length < 1) {
            return string
        }

        // Named entities and BR match in any case; the numeric forms match exactly.
        var stripped = string.replace("(?i)<BR>".toRegex(), "\n")
        stripped = stripped.replace("&#37;".toRegex(), "%")
        stripped = stripped.replace("&#037;".toRegex(), "%")
        stripped = stripped.replace("(?i)&quot;".toRegex(), "\"")
        stripped = stripped.replace("&#34;".toRegex(), "\"")
        stripped = stripped.replace("&#034;".toRegex(), "\"")
        stripped = stripped.replace("(?i)&lt;".toRegex(), "<")
        stripped = stripped.replace("(?i)&gt;".toRegex(), ">")
        stripped = stripped.replace("(?i)&nbsp;".toRegex(), " ")
        stripped = stripped.replace("&#39;".toRegex(), "'")
        stripped = stripped.replace("&#039;".toRegex(), "'")

        // &amp; is decoded last so "&amp;lt;" becomes "&lt;" rather than "<".
        return stripped.replace("(?i)&amp;".toRegex(), "&")
    }

    @JvmStatic
    fun equalSequences(charSequence1: CharSequence?, charSequence2: CharSequence?): Boolean = TextUtils.equals(charSequence1, charSequence2)

    @JvmStatic
    fun isEmptySequence(charSequence: CharSequence?): Boolean = TextUtils.isEmpty(charSequence)

    @JvmStatic
    fun isEmptyText(string: String?): Boolean = TextUtils.isEmpty(string)

    @JvmStatic
    fun isEmpty(string: String?, checkBlank: Boolean): Boolean = isEmptyOrBlank(string, checkBlank)

    @JvmStatic
    fun isEmptyOrBlank(string: String?, checkBlank: Boolean): Boolean {
        if (checkBlank) {
            // Trimming removes every char at or below a space, control characters included; null
            // counts as empty.
            return string?.trim { it <= ' ' }?.isEmpty() ?: true
        }

        return TextUtils.isEmpty(string)
    }

    /** Callers' name for isEmptyOrBlank; without checkBlank only null and "" count as empty. */
    @JvmStatic
    @JvmOverloads
    fun isNullOrEmpty(string: String?, checkBlank: Boolean = false): Boolean = isEmptyOrBlank(string, checkBlank)

    @JvmStatic
    fun joinWithSpace(string1: String?, string2: String?): String = joinChars(' ', true, string1, string2)

    @JvmStatic
    fun formatPair(string1: String?, string2: String?): String {
        if (TextUtils.isEmpty(string1) || TextUtils.isEmpty(string2)) {
            // With one side empty this yields the other alone: ("Smith", "") gives "Smith", while
            // both present give "Smith, John".
            return joinWithSpace(string1, string2)
        }

        return String.format("%s, %s", string1, string2)
    }

    @JvmStatic
    fun truncateAndPad(original: String, length: Int): String {
        var text = original.trim { it <= ' ' }

        if (text.length > length) {
            // Two places are reserved, one for the ellipsis and one left after re-trimming: "hello
            // world" at length 8 keeps "hello " and trims it to "hello", giving "hello…" (6
            // chars), then pads to 8.
            text = text.substring(0, length - 2).trim { it <= ' ' } + ELLIPSIS
        }

        // Output length is always exactly length once the text fits.
        while (text.length < length) {
            text += " "
        }

        return text
    }

    @JvmStatic
    fun joinChars(delimiter: Char, skipEmpty: Boolean, vararg pieces: CharSequence?): String = joinTokens(delimiter.toString(), skipEmpty, pieces.asList())

    @JvmStatic
    fun join(delimiter: CharSequence, pieces: Iterable<*>): String = joinTokens(delimiter, skipEmpty = false, pieces)

    @JvmStatic
    fun joinTokens(delimiter: CharSequence, skipEmpty: Boolean, pieces: Iterable<*>): String {
        val output = StringBuilder()
        // The delimiter goes only between kept pieces, so skipped nulls never leave doubled
        // delimiters: joinChars(' ', true, "a", "", null, "b") gives "a b", while join("^", ["a",
        // "", "b"]) gives "a^^b".
        var firstValidPiece = true

        for (piece in pieces) {
            if (piece == null) {
                continue
            }

            if (skipEmpty && piece.toString().isEmpty()) {
                continue
            }

            if (firstValidPiece) {
                firstValidPiece = false
                output.append(piece)
                continue
            }

            output.append(delimiter)
            output.append(piece)
        }

        return output.toString()
    }

    @JvmStatic
    fun joinPieces(delimiter: CharSequence, vararg pieces: CharSequence?): String = join(delimiter, pieces.asList())

    @JvmStatic
    fun joinArray(delimiter: CharSequence, pieces: Array<*>): String = joinTokens(delimiter, skipEmpty = false, pieces.asList())

    /**
     * The non-null assertion holds because isEmptyOrBlank returns true for null.
     */
    @JvmStatic
    fun blankToEmpty(text: String?): String = if (isEmptyOrBlank(text, true)) "" else text!!

    @JvmStatic
    fun replaceAllIn(string: StringBuilder, target: String?, replacement: String?, start: Int) {
        if (target == null) {
            return
        }

        if (target == replacement) {
            return
        }

        val safeReplacement = replacement ?: ""

        val targetLength = target.length
        val replacementLength = safeReplacement.length

        // A start other than -1 is taken as the first replacement position, so it must point at an
        // occurrence of target.
        var position = if (start == -1) string.indexOf(target) else start

        while (position != -1) {
            string.replace(position, position + targetLength, safeReplacement)
            // Search resumes after the inserted replacement, so a replacement containing target is
            // not rescanned.
            position = string.indexOf(target, position + replacementLength)
        }
    }

    /**
     * Matches only the exact lowercase tag, unlike unescapeHtml.
     */
    @JvmStatic
    fun brToNewline(string: String): String = string.replace("<br>", "\n")

    @JvmStatic
    fun startsWithIgnoreCase(string: String, prefix: CharSequence): Boolean = string.startsWith(prefix, ignoreCase = true)
}
