/*
 * Checks ErrorMessage's ranking helpers on four messages (a warning, two errors and an
 * input-validation message) built from JSON.
 */
package com.brivitra.model.orderentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The order entry messages: the gravest one decides, and sorting puts it first. */
public class ErrorMessageTest {
    /**
     * Built through Gson so fields are set the way deserialized messages get them, with the
     * severity string mapped to the enum constant of that name. Text and severity are spliced into
     * the JSON unescaped, so callers pass plain values.
     */
    private static ErrorMessage message(String text, String severity) {
        return new Gson().fromJson("{\"text\":\"" + text + "\",\"severity\":\"" + severity + "\"}", ErrorMessage.class);
    }

    /**
     * The list order W, E1, V, E2 puts a weaker message first and splits the two errors, so both
     * tie-breaking and ranking are tested.
     */
    @Test
    public void theFirstOfTheGravestMessagesDecides() {
        ErrorMessage warning = message("w", "Warning");
        ErrorMessage firstError = message("e1", "Error");
        ErrorMessage secondError = message("e2", "Error");
        List<ErrorMessage> errors = Arrays.asList(warning, firstError, message("v", "InputValidation"), secondError);

        // E1 and E2 share the top severity; the earlier one in the list, E1, is returned.
        assertSame(firstError, ErrorMessage.getHighestSeverityError(errors));
        assertEquals(ErrorMessage.Severity.Error, ErrorMessage.getHighestSeverity(errors));
        // An empty list has no highest severity and gives null.
        assertNull(ErrorMessage.getHighestSeverity(Collections.<ErrorMessage>emptyList()));

        List<ErrorMessage> sorted = new ArrayList<>(errors);
        // Collections.sort is stable, so equal errors keep their list order.
        Collections.sort(sorted, ErrorMessage.SeverityComparator.HIGH_TO_LOW_SEVERITY_COMPARATOR);
        // From high to low: E1, E2 (errors in their original order), then the InputValidation
        // message, then the warning.
        assertEquals(Arrays.asList(firstError, secondError, errors.get(2), warning), sorted);
    }
}
