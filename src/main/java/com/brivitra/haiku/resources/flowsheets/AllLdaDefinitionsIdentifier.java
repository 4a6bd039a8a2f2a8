/*
 * Names the list of every kind of LDA that can be placed.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Identifier;

public final class AllLdaDefinitionsIdentifier extends Identifier
{

    public AllLdaDefinitionsIdentifier()
    {
        super();
    }

    @Override
    public String getURI()
    {
        return "flowsheets/ldadefinitions/all";
    }

    @Override
    public AllLdaDefinitionsIdentifier copy()
    {
        return new AllLdaDefinitionsIdentifier();
    }
}
