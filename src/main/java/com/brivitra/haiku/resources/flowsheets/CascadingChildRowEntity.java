/*
 * A child row added with a cascading row.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;

public class CascadingChildRowEntity extends Entity
{
    public String floId;
    public String name;
}
