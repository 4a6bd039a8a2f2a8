/*
 * A kind of LDA that can be placed: its row id, name and icon kind.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;

public class LdaDefinitionEntity extends Entity
{
    public String floID;
    public String displayName;
    public LdaIconType ldaIconType = LdaIconType.Unknown;
}
