/*
 * One suggested property of a new LDA: its row and value.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;

public class SuggestedLdaPropertyEntity extends Entity
{
    public String rowID;
    public String value;
}
