/*
 * A diagnosis modifier the calculator offers: its ID and name, the modifier type it belongs to
 * (at most one modifier of a type is chosen), and whether it starts chosen.
 */
package com.brivitra.model.clinical.diagnosis;

import java.io.Serializable;

public class Modifier implements Serializable {
    private String id;
    private String name;
    private String modifierType;
    private boolean selectedByDefault;

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getModifierType() {
        return modifierType;
    }

    public boolean getSelectedByDefault() {
        return selectedByDefault;
    }
}
