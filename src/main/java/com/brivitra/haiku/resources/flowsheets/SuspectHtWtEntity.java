/*
 * Whether a height or weight value passes the suspect-value check, and the message if not.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;

public class SuspectHtWtEntity extends Entity
{
    public boolean valid;
    public String errorMessage;
}
