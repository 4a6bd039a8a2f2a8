/*
 * A record reference: its ID and display name.
 */
package com.brivitra.haiku.resources.common.entity;

import com.brivitra.switchboard.Entity;

public class RecordEntity extends Entity
{
    public String recordID;
    public String displayName;
}
