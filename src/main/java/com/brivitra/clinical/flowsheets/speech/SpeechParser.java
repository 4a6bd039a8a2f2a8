/*
 * Finds row names and their spoken values in recognized text. The constructor adds
 * SpeechNameMatcher's spoken forms to the given map, sorts all keys longest first and compiles one
 * pattern. The pattern matches a term, then a separator, then a lazily matched value that ends
 * before the next term or the end of input. findValues runs that pattern and returns one
 * SpeechValue per match whose row ID names a listed row.
 */
package com.brivitra.clinical.flowsheets.speech;

import com.brivitra.haiku.resources.flowsheets.RowEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeechParser {

    private HashMap<String, String> termToFloId;
    private ArrayList<String> sortedTerms;
    private List<RowEntity> rows;
    private Pattern pattern;

    public SpeechParser(HashMap<String, String> termToFloId, List<RowEntity> rows) {
        this.termToFloId = termToFloId;
        // Writes into the caller's map itself, so the caller sees the added spoken forms.
        this.termToFloId.putAll(SpeechNameMatcher.buildSpeechMap(termToFloId));
        this.sortedTerms = SpeechNameMatcher.sortByLength(this.termToFloId.keySet());
        this.rows = rows;
        // Group 1 is the term, group 2 the separator and group 3 the value.
        pattern = Pattern.compile(String.format("%s%s%s", buildTermAlternation(), buildSeparatorPattern(), buildTrailingLookahead()));
    }

    // Finds each "<term> [is|are|was|were] <value>" in the input that names a known row
    public ArrayList<SpeechValue> findValues(String input) {
        // Only lowercase keys can ever match, since the input is lowercased and the pattern is
        // case-sensitive.
        String matchInput = input.toLowerCase();
        Matcher m = pattern.matcher(matchInput);
        ArrayList<SpeechValue> result = new ArrayList<SpeechValue>();
        while (m.find()) {
            if (m.groupCount() == 3) {
                String subject = m.group(1);
                // Group 3 is null when a term follows straight after the separator. For example
                // "pulse temp 98" gives "pulse" with value "", then "temp" with "98".
                String value = m.group(3) != null ? m.group(3) : "";
                String floId = termToFloId.get(subject.toLowerCase());
                RowEntity rowDef = null;
                for (RowEntity candidate : rows) {
                    if (candidate.floId.compareTo(floId) == 0) {
                        rowDef = candidate;
                        break;
                    }
                }
                if (rowDef != null) {
                    // Matches that name no listed row are dropped.
                    result.add(new SpeechValue(subject, value, rowDef.valueType, floId, SpeechError.NoError));
                }
            }
        }

        return result;
    }

    private String buildTermAlternation() {
        return String.format("(%s)", SpeechNameMatcher.buildAlternation(sortedTerms));
    }

    private String buildTrailingLookahead() {
        return String.format("%s(?=%s|\\z)", TRAILING_PATTERN, SpeechNameMatcher.buildAlternation(sortedTerms));
    }

    private String buildSeparatorPattern() {
        // "is", "are", "was" or "were" must have whitespace on both sides; otherwise a single
        // whitespace character separates term and value.
        return "\\s?(\\sis\\s|\\sare\\s|\\swas\\s|\\swere\\s|\\s)";
    }

    /**
     * Reluctant and optional, so the value stops at the first position followed by another term or
     * the end. "pulse is 80 temp 98" gives the value "80 " with its trailing space.
     */
    private static final String TRAILING_PATTERN = "(.+?)??";

}
