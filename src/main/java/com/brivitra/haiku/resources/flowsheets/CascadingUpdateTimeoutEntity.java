/*
 * The result of keeping a flowsheet's cascade choices.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;

public class CascadingUpdateTimeoutEntity extends Entity
{
    public boolean success;
}
