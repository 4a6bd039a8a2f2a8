/*
 * One uploaded copy of a wound image (full size or compressed): its document id, file name and size.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;

public class FsImageEntity extends Entity
{
    public String dcsID;
    public String fileName;
    public int width;
    public int height;
}
