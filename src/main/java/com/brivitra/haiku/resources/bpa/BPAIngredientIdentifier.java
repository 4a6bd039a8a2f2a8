/*
 * One ingredient of an order sent with a MAR action's advisory request: its type, medication,
 * dose and rate.
 */
package com.brivitra.haiku.resources.bpa;

import com.brivitra.switchboard.Identifier;

public final class BPAIngredientIdentifier extends Identifier
{
    public final Object type;
    public final String erxID, dose, rate;

    public BPAIngredientIdentifier(Object type, String erxID, String dose, String rate)
    {
        super(type, erxID, dose, rate);
        this.type = type;
        this.erxID = erxID;
        this.dose = dose;
        this.rate = rate;
    }

    @Override
    public String getURI()
    {
        return "ingredient/" + erxID;
    }

    @Override
    public BPAIngredientIdentifier copy()
    {
        return new BPAIngredientIdentifier(type, erxID, dose, rate);
    }
}
