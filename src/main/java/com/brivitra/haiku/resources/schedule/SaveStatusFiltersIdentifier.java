/*
 * Names the user's saved status filters of the schedule: one resource per signed-in user, so the
 * identifier has no components.
 */
package com.brivitra.haiku.resources.schedule;

import com.brivitra.switchboard.Identifier;

public final class SaveStatusFiltersIdentifier extends Identifier
{
    @Override
    public String getURI()
    {
        return "/user/schedule/statusfilters";
    }

    @Override
    public SaveStatusFiltersIdentifier copy()
    {
        return new SaveStatusFiltersIdentifier();
    }
}
