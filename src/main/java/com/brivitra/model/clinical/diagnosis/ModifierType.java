/*
 * A kind of diagnosis modifier and the modifiers of that kind.
 */
package com.brivitra.model.clinical.diagnosis;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ModifierType implements Serializable {
    private List<Modifier> modifiers = new ArrayList<>();

    public List<Modifier> getModifiers() {
        return modifiers;
    }
}
