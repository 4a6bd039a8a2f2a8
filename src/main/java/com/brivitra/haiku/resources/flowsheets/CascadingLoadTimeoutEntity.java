/*
 * Until when a flowsheet's cascade choices stay, and the condition groups chosen.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;
import java.util.Date;
import java.util.List;

public class CascadingLoadTimeoutEntity extends Entity
{
    public Date timeout;
    public List<Integer> conditions;
}
