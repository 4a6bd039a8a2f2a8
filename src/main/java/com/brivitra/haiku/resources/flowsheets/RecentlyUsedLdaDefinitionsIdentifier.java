/*
 * Names the kinds of LDA of one icon type the user placed most recently.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Identifier;

public final class RecentlyUsedLdaDefinitionsIdentifier extends Identifier
{
    public final LdaIconType ldaIconType;

    public RecentlyUsedLdaDefinitionsIdentifier(LdaIconType ldaIconType)
    {
        super(ldaIconType);
        this.ldaIconType = ldaIconType;
    }

    @Override
    public String getURI()
    {
        return "flowsheets/ldadefinitions/recent/" + ldaIconType;
    }

    @Override
    public RecentlyUsedLdaDefinitionsIdentifier copy()
    {
        return new RecentlyUsedLdaDefinitionsIdentifier(ldaIconType);
    }
}
