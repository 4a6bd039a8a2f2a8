/*
 * One active line, drain, airway or wound of the patient: its LDA and row ids, template, names, its row id on the avatar and its place there.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;

public class LdaIdentifierEntity extends Entity
{
    public String ldaID;
    public String floID;
    public String fltID;
    public String velID;
    public String abbreviation;
    public String title;
    public LdaIconType iconType = LdaIconType.Unknown;
    public boolean hasAssessmentRows;
    public boolean hasPropertiesGroup;
    /** Minutes after which the LDA's documentation is offered for completion; -1 turns it off. */
    public int autoCompletionDelay = -1;
    public com.brivitra.haiku.resources.avatar.LocationEntity location;

    /** The avatar icon of the LDA's kind. */
    public static AvatarIconType getAvatarIconType(LdaIdentifierEntity entity)
    {
        return AvatarIconType.fromLdaIconType(entity.iconType);
    }
}
