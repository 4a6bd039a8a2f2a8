/*
 * One choice of a list row as the flowsheet services send it.
 */
package com.brivitra.clinical.model.flowsheets;

import java.io.Serializable;

public class CustomListItem implements Serializable
{
    public boolean Abnormal;
    public String PickerDisplayName;
    public String RootValue;
    public String RowDisplayName;
    public String ValueString;
    public int ImageID;
}
