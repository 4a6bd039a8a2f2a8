/*
 * Tracks which diagnosis modifiers are selected, at most one per modifier type, and keeps the
 * selection consistent with a table that maps diagnosis IDs to the modifier IDs they combine with.
 * Each select or deselect narrows or restores candidateIds and allowedIds. The per-type tables
 * record what each type would permit if its own selection were dropped, so replacing or removing a
 * selection needs no full recomputation. select only accepts what isSelectable approves, and one
 * step can be reverted through previousSelection.
 */
package com.brivitra.clinical.orders.dxassoc;

import com.brivitra.model.clinical.diagnosis.Modifier;
import com.brivitra.model.clinical.diagnosis.ModifierType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ModifierSelectionState implements ModifierSelectionPolicy, Serializable {
    private final HashMap<String, Modifier> modifiersById = new HashMap<>();
    private final boolean optimizationEnabled;

    // General bookkeeping
    private HashSet<Modifier> selectedModifiers;
    private HashSet<Modifier> previousSelection;

    // Association mappings: diagnosis ID to its modifier IDs, and modifier ID to the diagnosis IDs it belongs to
    private HashMap<String, HashSet<String>> associationsById;
    private HashMap<String, HashSet<String>> reverseAssociations;

    // Diagnosis IDs compatible with every selected modifier, and the modifier IDs those diagnosis IDs allow
    private HashSet<String> candidateIds;
    private HashSet<String> allowedIds;

    // Only filled once more than one modifier is selected.
    // They map the type of each selected modifier to the diagnosis IDs compatible with the other selections,
    // and to the modifier IDs those diagnosis IDs allow
    private HashMap<String, HashSet<String>> compatibleIdsByType;
    private HashMap<String, HashSet<String>> expandedIdsByType;

    public ModifierSelectionState(List<ModifierType> modifierTypes, Map<String, String> associatedModifierIds) {
        this(modifierTypes, associatedModifierIds, false);
    }

    public ModifierSelectionState(List<ModifierType> modifierTypes, Map<String, String> associatedModifierIds, boolean enableOptimization) {
        // Runs first so clearState creates the collections that the loop and selectModifiers use;
        // selectedModifiers is still null here, so previousSelection stays null and canUndo starts
        // false.
        commitSelection();

        Set<Modifier> initialSelection = new HashSet<>();
        for (ModifierType type : modifierTypes) {
            for (Modifier modifier : type.getModifiers()) {
                if (modifier.getSelectedByDefault()) {
                    initialSelection.add(modifier);
                }
                modifiersById.put(modifier.getID(), modifier);
            }
        }

        optimizationEnabled = enableOptimization;
        associationsById = new HashMap<>();
        reverseAssociations = new HashMap<>();

        loadAssociations(associatedModifierIds);
        // Defaults are validated like any other selection after the association maps exist, so a
        // default with no association makes the constructor throw IllegalArgumentException.
        selectModifiers(initialSelection);
    }

    /**
     * Unions the modifier IDs of each given diagnosis ID; D1→{M1,M2} and D2→{M1,M3} give
     * {M1,M2,M3}. IDs taken from reverseAssociations are always keys here, since loadAssociations
     * fills both maps from the same entry.
     */
    private HashSet<String> associatedIdsOf(HashSet<String> modifierIds) {
        HashSet<String> associatedModifierIds = new HashSet<>();
        for (String id : modifierIds) {
            associatedModifierIds.addAll(associationsById.get(id));
        }
        return associatedModifierIds;
    }

    private void loadAssociations(Map<String, String> associatedModifierIds) {
        for (String id : associatedModifierIds.keySet()) {
            // Each value is a '|'-separated list of modifier IDs; "M1|M2" under D1 gives
            // D1→{M1,M2}, and both M1 and M2 gain D1 in the reverse map. Repeated IDs collapse in
            // the sets.
            String[] associatedIds = associatedModifierIds.get(id).split("\\|");

            HashSet<String> currentMappings = new HashSet<>(Arrays.asList(associatedIds));
            associationsById.put(id, currentMappings);

            for (String associatedId : associatedIds) {
                HashSet<String> reverseMappings = reverseAssociations.get(associatedId);
                if (reverseMappings == null) {
                    reverseMappings = new HashSet<>();
                    reverseAssociations.put(associatedId, reverseMappings);
                }
                reverseMappings.add(id);
            }
        }
    }

    /**
     * Null candidate sets mean nothing is selected, so the next narrowCandidates starts from the
     * new modifier's own diagnoses.
     */
    private void clearState() {
        selectedModifiers = new HashSet<>();
        compatibleIdsByType = new HashMap<>();
        expandedIdsByType = new HashMap<>();

        candidateIds = null;
        allowedIds = null;
    }

    // Removes a selection and restores the candidate sets that were computed without it
    private void removeSelection(Modifier modifier) {
        selectedModifiers.remove(modifier);

        // Removing the last selection resets everything through clearState, which leaves
        // previousSelection as it was.
        if (selectedModifiers.size() == 0) {
            clearState();
        } else {
            // What the remaining selections allow, as computed without this modifier
            candidateIds = new HashSet<>(compatibleIdsByType.get(modifier.getModifierType()));
            allowedIds = new HashSet<>(expandedIdsByType.get(modifier.getModifierType()));

            rebuildOptimizationTables();
        }
    }

    /**
     * For each selected modifier, intersects the diagnoses of all the other selections. M1
     * {D1,D2}, M2 {D1,D3} and M3 {D1,D2,D3} give M1's type {D1,D3}, M2's type {D1,D2} and M3's
     * type {D1}. Keying by type works because deselectSameType keeps one selection per type.
     */
    private void rebuildOptimizationTables() {
        compatibleIdsByType = new HashMap<>();
        expandedIdsByType = new HashMap<>();

        // A single selection has no other selection to intersect, so the tables stay empty and
        // isSelectable falls back to allowedIds.
        if (selectedModifiers.size() == 1) {
            return;
        }

        ArrayList<Modifier> otherSelections = new ArrayList<>(selectedModifiers);

        for (Modifier modifier : selectedModifiers) {
            // Compute what stays compatible with every selection except this one
            otherSelections.remove(modifier);
            HashSet<String> compatibleIds = intersectAssociations(otherSelections);

            compatibleIdsByType.put(modifier.getModifierType(), compatibleIds);
            expandedIdsByType.put(modifier.getModifierType(), associatedIdsOf(compatibleIds));

            otherSelections.add(modifier);
        }
    }

    private HashSet<String> intersectAssociations(ArrayList<Modifier> otherSelections) {
        HashSet<String> compatibleIds = null;
        for (Modifier other : otherSelections) {
            HashSet<String> associatedIds = reverseAssociations.get(other.getID());
            if (compatibleIds != null) {
                // No modifier is associated with another if the intersection ends up being empty
                compatibleIds.retainAll(associatedIds);
            } else {
                compatibleIds = new HashSet<>();
                compatibleIds.addAll(associatedIds);
            }
        }
        return compatibleIds;
    }

    // Needs to uphold the contract with narrowCandidates(), else, odd behavior may be introduced
    private void updateTypeTables(Modifier modifier) {
        // Runs before the modifier joins selectedModifiers and before narrowCandidates, so
        // candidateIds and allowedIds still describe only the earlier selections, which is what
        // the new modifier's type must store.
        HashSet<String> associatedIds = new HashSet<>(reverseAssociations.get(modifier.getID()));
        if (selectedModifiers.size() == 0) {
            // Don't intersect with the default, empty map (which was set prior to determining initial selections)
            return;
        }

        String modifierType = modifier.getModifierType();
        if (compatibleIdsByType.keySet().size() == 0) {
            // This is supposed to be the second modifier selected!
            if (selectedModifiers.size() != 1) {
                throw new IllegalStateException("Optimization assumes exactly one modifier selected");
            }
            // With one earlier selection, the only other selection for it is the new modifier, so
            // its table is just the new modifier's diagnoses.
            Modifier previousModifier = selectedModifiers.iterator().next();
            String previousModifierType = previousModifier.getModifierType();

            compatibleIdsByType.put(previousModifierType, associatedIds);
            expandedIdsByType.put(previousModifierType, associatedIdsOf(associatedIds));
        } else {
            // Each stored set already excludes its own type's selection, so intersecting with the
            // new modifier keeps it correct; the sets change in place and their expansions are
            // recomputed.
            for (String otherType : compatibleIdsByType.keySet()) {
                HashSet<String> currentCompatible = compatibleIdsByType.get(otherType);
                currentCompatible.retainAll(associatedIds);

                HashSet<String> expandedIds = associatedIdsOf(currentCompatible);
                expandedIdsByType.put(otherType, expandedIds);
            }
        }

        compatibleIdsByType.put(modifierType, new HashSet<>(candidateIds));
        expandedIdsByType.put(modifierType, new HashSet<>(allowedIds));
    }

    // Needs to uphold the contract with updateTypeTables(), else, odd behavior may be introduced
    private void narrowCandidates(Modifier newSelection) {
        // The first selection seeds candidateIds with a copy; later ones intersect, so candidates
        // only shrink until a removal restores a stored table.
        HashSet<String> associatedIds = new HashSet<>(reverseAssociations.get(newSelection.getID()));
        if (candidateIds != null) {
            candidateIds.retainAll(associatedIds);
        } else {
            candidateIds = new HashSet<>(associatedIds);
        }

        allowedIds = associatedIdsOf(candidateIds);
    }

    private void selectModifier(Modifier modifier) {
        // The same-type selection is replaced first, so the table update below sees the state
        // without it.
        deselectSameType(modifier);
        updateTypeTables(modifier);
        selectedModifiers.add(modifier);

        narrowCandidates(modifier);

        if (!optimizationEnabled) {
            return;
        }

        // Keeps only modifier IDs present in every candidate's set; with candidates D1→{M1,M2} and
        // D2→{M1,M3}, only M1 survives and is selected if it is not already.
        Set<String> autoAssociatedIds = new HashSet<>(reverseAssociations.keySet());
        for (String candidate : candidateIds) {
            autoAssociatedIds.retainAll(associationsById.get(candidate));
        }

        for (String id : autoAssociatedIds) {
            Modifier autoAssociated = modifiersById.get(id);
            if (!selectedModifiers.contains(autoAssociated)) {
                // The modifier is validated like select() does, then narrows the candidate sets again
                checkSelectable(autoAssociated);
                selectModifier(autoAssociated);
            }
        }
    }

    /**
     * Each modifier is validated against the state left by those before it, in the set's iteration
     * order, and the first failure throws.
     */
    private void selectModifiers(Set<Modifier> modifiers) {
        clearState();

        if (modifiers.isEmpty()) {
            return;
        }

        for (Modifier modifier : modifiers) {
            if (isSelected(modifier)) {
                continue;
            }
            checkSelectable(modifier);
            selectModifier(modifier);
        }
    }

    private void checkSelectable(Modifier modifier) {
        if (!isSelectable(modifier)) {
            throw new IllegalArgumentException(modifier.getName() + " cannot be selected in the current state");
        }
    }

    private void deselectSameType(Modifier toDeselect) {
        // Iterates a copy because removeSelection changes selectedModifiers; one removal is
        // enough, since each type holds at most one selection.
        ArrayList<Modifier> siblingModifiers = new ArrayList<>(selectedModifiers);
        for (Modifier sibling : siblingModifiers) {
            if (sibling.getModifierType().equals(toDeselect.getModifierType())) {
                removeSelection(sibling);
                break;
            }
        }
    }

    /**
     * A candidate is in the reverse entry of every selected modifier, so its set contains the
     * whole selection, and an equal size means it is exactly the selection. With M1 and M2
     * selected, D1→{M1,M2} matches but D2→{M1,M2,M3} does not.
     */
    @Override
    public String findSingleMatchId() {
        if (candidateIds == null) {
            return null;
        }

        for (String candidateId : candidateIds) {
            if (associationsById.get(candidateId).size() == selectedModifiers.size()) {
                return candidateId;
            }
        }
        return null;
    }

    @Override
    public void deselect(Modifier modifier) {
        if (!selectedModifiers.contains(modifier)) {
            throw new IllegalArgumentException(modifier.getName() + " is not selected!");
        }

        previousSelection = new HashSet<>(selectedModifiers);
        removeSelection(modifier);
    }

    @Override
    public void select(Modifier modifier) {
        if (isSelected(modifier)) {
            throw new IllegalArgumentException(modifier.getName() + " is already selected");
        }
        checkSelectable(modifier);

        previousSelection = new HashSet<>(selectedModifiers);
        selectModifier(modifier);
    }

    @Override
    public boolean isSelectable(Modifier modifier) {
        // Selectable contingent on the specific modifier possibly being restricted (across types)
        // AND/OR whether the dependencies upon having made the previous selection in each type
        if (selectedModifiers.size() == 0) {
            return reverseAssociations.containsKey(modifier.getID());
        } else if (selectedModifiers.size() == 1 &&
            modifier.getModifierType().equals(selectedModifiers.iterator().next().getModifierType())) {
          // The only selection would be replaced, so any associated modifier is selectable
            return reverseAssociations.containsKey(modifier.getID());
        }

        // A table exists only when this type already has a selection among two or more; selecting
        // would replace it, so its restriction is ignored.
        HashSet<String> allowed = expandedIdsByType.get(modifier.getModifierType());
        if (allowed != null) {
            return allowed.contains(modifier.getID());
        }

        // No table for this type: check against the modifiers allowed by the current candidates
        return allowedIds.contains(modifier.getID());
    }

    @Override
    public boolean isSelected(Modifier modifier) {
        return selectedModifiers.contains(modifier);
    }

    public boolean hasSelection() {
        return !selectedModifiers.isEmpty();
    }

    public boolean canUndo() {
        return previousSelection != null;
    }

    public void commitSelection() {
        // The current set moves to previousSelection and clearState installs a new one, so
        // committing empties the selection but leaves it undoable.
        previousSelection = selectedModifiers;
        clearState();
    }

    public void setSelection(Set<Modifier> modifiers) {
        previousSelection = new HashSet<>(selectedModifiers);
        selectModifiers(modifiers);
    }

    public void undoLastStep() {
        if (!canUndo()) {
            throw new IllegalStateException("Always verify that the last step can be undone before attempting");
        }

        // The snapshot is replayed and validated again through setSelection; nulling
        // previousSelection afterwards allows only one step back.
        setSelection(previousSelection);
        previousSelection = null;
    }
}
