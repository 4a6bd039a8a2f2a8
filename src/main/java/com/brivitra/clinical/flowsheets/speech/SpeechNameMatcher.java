/*
 * Derives extra spoken forms for flowsheet row names and turns name lists into regular
 * expressions. buildSpeechMap strips a "$ " prefix and one leading or trailing parenthetical, then
 * puts them back in spoken order. It expands "/", "#", "-" and "," into several spacings and
 * words, and maps every form to the original row ID. sortByLength orders terms longest first and
 * buildAlternation joins them into a regex alternation, so a matcher tries longer names before
 * their prefixes. All members are static and share no state.
 */
package com.brivitra.clinical.flowsheets.speech;

import com.brivitra.haiku.android.text.TextHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Pattern;

public class SpeechNameMatcher {

    /**
     * Builds additional spoken forms for each display name (without "$ " prefix and parentheticals,
     * with symbol variants) mapped to the same row ID.
     */
    public static HashMap<String, String> buildSpeechMap(HashMap<String, String> displayNames) {
        HashMap<String, String> speechMap = new HashMap<String, String>();
        Set<String> displayNamesSet = displayNames.keySet();

        for (String displayName : displayNamesSet) {
            if (displayName.isEmpty()) {
                continue;
            }

            // Looked up with the exact untrimmed key, before the name is reassigned below.
            String floId = displayNames.get(displayName);

            displayName = displayName.trim();

            // Example: "$ Pulse (bpm)" is dollar-prefixed, has the trailing parenthetical "bpm"
            // and no leading one, so it reduces to "Pulse". The forms "Pulse" and "Pulse bpm" are
            // each then mapped both with and without the "$ " prefix.
            boolean hasDollarSign = isDollarPrefixed(displayName);
            String leadingParenthetical = getLeadingParenthetical(displayName);
            String trailingParenthetical = getTrailingParenthetical(displayName);

            boolean hasTrailingParenthetical = trailingParenthetical.length() > 0;
            boolean hasLeadingParenthetical = leadingParenthetical.length() > 0;

            if (hasDollarSign) {
                // Drops the two-character "$ " prefix that isDollarPrefixed checked for.
                displayName = displayName.substring(2, displayName.length()).trim();
            }

            if (hasLeadingParenthetical) {
                // For a leading parenthetical such as "(L) Arm", keeps the text after the closing
                // parenthesis, "Arm".
                displayName = displayName.split(RIGHT_PAREN, -1)[1].trim();
            }

            if (hasTrailingParenthetical) {
                displayName = displayName.split(LEFT_PAREN)[0].trim();
            }

            ArrayList<String> speechNames = new ArrayList<String>();
            speechNames.add(displayName);

            if (hasTrailingParenthetical) {
                // "s" and "es" are joined without a space, so "Breath(s)" also yields "Breaths";
                // any other suffix is joined with a space.
                speechNames.add(String.format("%s%s%s", displayName, trailingParenthetical.equalsIgnoreCase("s") || trailingParenthetical.equalsIgnoreCase("es") ? "" : " ", trailingParenthetical));
            }

            if (hasLeadingParenthetical) {
                // "(L) Arm" gives the extra form "L Arm".
                speechNames.add(String.format("%s %s", leadingParenthetical, displayName));
            }

            // Each pass feeds the next, so a name with both "/" and "-" gets every pairing of
            // their variants.
            speechNames = expandVariants(speechNames, "/", new String[]{"/", " / ", " ", ""});
            speechNames = expandVariants(speechNames, "#", new String[]{"#", " # ", " ", " number ", " #"});
            speechNames = expandVariants(speechNames, "-", new String[]{"-", " - ", " ", ""});
            speechNames = expandVariants(speechNames, ",", new String[]{",", ", ", " "});

            for (String speechName : speechNames) {
                addMapping(speechName, displayNamesSet, speechMap, floId, hasDollarSign);
            }


        }
        return speechMap;
    }

    public static String buildAlternation(ArrayList<String> names) {
        ArrayList<String> regExs = new ArrayList<String>();
        for (String name : names) {
            if (name.isEmpty()) {
                continue;
            }
            regExs.add(buildTermPattern(name));
        }
        // Empty names are skipped above, so the alternation never has an empty branch that would
        // match at every position.
        return TextHelper.join(OR, regExs);
    }

    // Quotes the term and adds word boundaries where it starts or ends with a letter or digit
    private static String buildTermPattern(String term) {
        term = term.trim();
        // Adds a boundary only next to a letter or digit, because "\b" beside a symbol such as "$"
        // would need a word character on its other side. So "$ pulse" gets an ending boundary but
        // no leading one.
        String
                termStartBoundary = (Character.isAlphabetic(term.charAt(0)) || Character.isDigit(term.charAt(0))) ?
                "\\b" : "";
        String
                termEndBoundary = (Character.isAlphabetic(term.charAt(term.length() - 1)) || Character.isDigit(term.charAt(term.length() - 1))) ?
                "\\b" : "";
        // Pattern.quote makes "/", "#", "(" and other symbols in the term match literally.
        return String.format("%s%s%s", termStartBoundary, Pattern.quote(term.trim()), termEndBoundary);
    }

    // Replaces each occurrence of the symbol with every combination of the given variants
    private static ArrayList<String> expandVariants(ArrayList<String> arr, String symbol, String[] variants) {
        ArrayList<String> result = new ArrayList<String>();
        for (String text : arr) {
            String[] pieces = splitTrimmed(text, symbol);
            if (pieces.length > 1) {
                int slashes = pieces.length - 1;
                // Each symbol occurrence is one digit in base variants.length. For example "a/b/c"
                // has two slashes and 4 variants, giving 16 combinations.
                int totalCombos = (int) Math.pow(variants.length, slashes);
                for (int v = 0; v < totalCombos; v++) {
                    int combo = v;
                    String expanded = "";
                    for (int i = 0; i < pieces.length; i++) {
                        expanded += pieces[i];
                        if (i < slashes) {
                            // Takes the next base-N digit of combo, lowest first, to pick the
                            // variant for this gap. For "a/b", v runs from 0 to 3 and gives "a/b",
                            // "a / b", "a b" and "ab".
                            int index = combo % variants.length;
                            combo /= variants.length;
                            expanded += variants[index];
                        }
                    }
                    // Skips strings already produced, including repeats that come from different
                    // input entries.
                    if (!result.contains(expanded)) {
                        result.add(expanded);
                    }
                }
            } else if (!result.contains(text)) {
                result.add(text);
            }
        }

        // When no entry contains the symbol, the input list is returned unchanged.
        return result.size() > 0 ? result : arr;
    }

    private static void addMapping(String text, Set<String> displayNamesSet, HashMap<String, String> speechMap, String floId, boolean hasDollarSign) {
        // A form is never added if it equals an original display name or already has a mapping, so
        // existing entries are never overridden. When two rows share a form, whichever row the
        // HashMap iteration reaches first keeps it.
        if (isUnmapped(text, displayNamesSet, speechMap)) {
            speechMap.put(text, floId);
        }
        if (hasDollarSign) {
            // For dollar-prefixed rows, the form is also registered with "$ " in front, matching
            // how the original name was written.
            text = String.format("%s %s", DOLLAR, text);
            if (isUnmapped(text, displayNamesSet, speechMap)) {
                speechMap.put(text, floId);
            }
        }
    }

    private static boolean isUnmapped(String text, Set<String> displayNamesSet, HashMap<String, String> speechMap) {
        return !displayNamesSet.contains(text) && !speechMap.containsKey(text);
    }

    public static boolean isDollarPrefixed(String name) {
        // Needs at least one character after the "$ " prefix; this check also keeps substring(0,
        // 2) in range.
        if (name.length() < 3) {
            return false;
        }
        if (name.substring(0, DOLLAR.length() + 1).equalsIgnoreCase(DOLLAR + " ")) {
            return true;
        }
        return false;
    }

    public static String getLeadingParenthetical(String name) {
        return extractParenthetical(name, true);
    }

    public static String getTrailingParenthetical(String name) {
        return extractParenthetical(name, false);
    }

    public static ArrayList<String> sortByLength(Set<String> words) {
        ArrayList<String> result = new ArrayList<String>(words);
        Collections.sort(result, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                // Word count is the number of whitespace-separated tokens after trimming.
                int segmentLength1 = s1.trim().split("\\s+").length;
                int charLength1 = s1.trim().length();
                int segmentLength2 = s2.trim().split("\\s+").length;
                int charLength2 = s2.trim().length();
                // Orders by word count descending, then character length descending, then natural
                // string order. So "bp cuff" (2 words) comes before "temperature" (1 word) even
                // though it is shorter. The first matching alternative wins, so multi-word names
                // must precede their prefixes. The final compareTo makes the order total.
                if (segmentLength1 != segmentLength2) {
                    return segmentLength2 - segmentLength1;
                }
                if (charLength1 != charLength2) {
                    return charLength2 - charLength1;
                }
                return s1.compareTo(s2);
            }
        });
        return result;
    }

    // Returns the text of a parenthetical at the start (leading) or end of the name, or "" if there is none
    private static String extractParenthetical(String name, boolean leading) {
        // Limit -1 keeps trailing empty pieces, so "x (a)" splits on "(" into ["x ", "a)"]. A name
        // with more than one "(" (or ")" for leading) does not give two parts and yields "".
        String[] parts = name.split(leading ? RIGHT_PAREN : LEFT_PAREN, -1);
        if (parts.length != 2) {
            return "";
        }
        // Splits the inner part on the other parenthesis, so "a)" becomes ["a", ""].
        parts = parts[leading ? 0 : 1].split(leading ? LEFT_PAREN : RIGHT_PAREN, -1);
        if (parts.length != 2) {
            return "";
        }
        // The text after a trailing parenthetical, or before a leading one, must be blank. So "x
        // (a) y" gives "" because " y" follows the ")".
        if (parts[leading ? 0 : 1].trim().length() > 0) {
            return "";
        }
        return parts[leading ? 1 : 0].trim();
    }

    public static String[] splitTrimmed(String text, String delim) {
        // delim is used as a regular expression. The pieces are trimmed so that "a / b" yields
        // ["a", "b"] and the variants alone control the spacing.
        String[] split = text.split(delim, -1);
        for (int i = 0; i < split.length; i++) {
            split[i] = split[i].trim();
        }
        return split;
    }

    /**
     * Escaped because String.split treats its argument as a regular expression.
     */
    private static final String LEFT_PAREN = "\\(";
    private static final String RIGHT_PAREN = "\\)";
    private static final String DOLLAR = "$";
    private static final String OR = "|";

}
