/*
 * The schedule's status filters a user saves (SaveStatusFiltersIdentifier); SaveStatusFiltersFragment
 * carries it as a serialized argument and saves it as it is.
 */
package com.brivitra.haiku.resources.schedule;

import com.brivitra.switchboard.Entity;

public final class SaveStatusFiltersEntity extends Entity
{
}
