/*
 * Formula rows the server calculated, with their values in the same order.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;
import java.util.ArrayList;
import java.util.List;

public class CustomFormulasEntity extends Entity
{
    public List<String> calculatedRowIDs = new ArrayList<>();
    public List<String> calculatedRowValues = new ArrayList<>();
}
