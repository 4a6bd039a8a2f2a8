/*
 * Plain JUnit tests of ModifierSelectionState over a fixed fixture: two modifier types, side and
 * severity, parsed with Gson, and three diagnoses keyed by their pipe-joined modifier IDs. Each
 * test builds a fresh state. Selections are checked through isSelectable and findSingleMatchId,
 * and deselecting must undo an earlier selection.
 */
package com.brivitra.clinical.orders.dxassoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivitra.model.clinical.diagnosis.Modifier;
import com.brivitra.model.clinical.diagnosis.ModifierType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Choosing a diagnosis's modifiers narrows what else may be chosen to the diagnoses that still fit, until the choice names one diagnosis. */
public class ModifierSelectionStateTest {
    /**
     * Gson accepts the unquoted names and values here because fromJson reads strings leniently.
     */
    private final List<ModifierType> types = new Gson().fromJson(
            "[{modifiers:[{id:L,name:Left,modifierType:side},{id:R,name:Right,modifierType:side}]},"
                    + "{modifiers:[{id:MILD,name:Mild,modifierType:severity},{id:SEV,name:Severe,modifierType:severity}]}]",
            new TypeToken<List<ModifierType>>() { }.getType());
    private final Modifier left = types.get(0).getModifiers().get(0), right = types.get(0).getModifiers().get(1);
    private final Modifier mild = types.get(1).getModifiers().get(0), severe = types.get(1).getModifiers().get(1);

    private ModifierSelectionState state() {
        Map<String, String> diagnoses = new HashMap<>();
        diagnoses.put("D1", "L|MILD");
        diagnoses.put("D2", "L|SEV");
        // No diagnosis is both right and severe, so choosing Right rules out Severe.
        diagnoses.put("D3", "R|MILD");
        return new ModifierSelectionState(types, diagnoses);
    }

    @Test
    public void choosingModifiersNarrowsToOneDiagnosis() {
        ModifierSelectionState state = state();
        assertTrue(state.isSelectable(severe));
        state.select(right);
        // Only D3 (right, mild) fits: severe no longer may be chosen; with mild chosen too, D3 is the match.
        assertFalse(state.isSelectable(severe));
        assertTrue(state.isSelectable(mild));
        // Null even though D3 is the only diagnosis with Right: a match is reported only once Mild
        // is chosen as well.
        assertNull(state.findSingleMatchId());
        state.select(mild);
        assertEquals("D3", state.findSingleMatchId());
        state.deselect(mild);

        // With both choices undone, Left can be chosen even though it shares a type with Right.
        state.deselect(right);
        state.select(left);
        // Left fits both D1 and D2, so there is still no single match until Severe narrows it to
        // D2.
        assertNull(state.findSingleMatchId());
        state.select(severe);
        assertEquals("D2", state.findSingleMatchId());
    }

    @Test(expected = IllegalArgumentException.class)
    public void aModifierCannotBeChosenTwice() {
        ModifierSelectionState state = state();
        state.select(left);
        // Selecting an already selected modifier must throw rather than be ignored.
        state.select(left);
    }
}
