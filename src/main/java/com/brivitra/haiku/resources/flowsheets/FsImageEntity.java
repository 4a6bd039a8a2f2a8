/*
 * A wound image's data.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;

public class FsImageEntity extends Entity
{
    public String dcsID;
    public String imageData;
}
