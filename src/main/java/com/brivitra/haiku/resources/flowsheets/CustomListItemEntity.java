/*
 * One choice of a list row: the value filed (root value), the names shown in the row and the
 * picker, whether it is abnormal, and the picture a simple template shows for it.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;

public class CustomListItemEntity extends Entity
{
    public String rootValue;
    public String valueString;
    public String rowDisplayName;
    public String pickerDisplayName;
    public boolean abnormal;
    public SimpleFSImageID imageID;
}
