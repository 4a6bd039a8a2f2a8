/*
 * The result of filing a flowsheet: the server's messages, the LDA a save created and a lock error.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;
import java.util.ArrayList;
import java.util.List;

public class SaveFlowsheetEntity extends Entity
{
    public List<SaveDataMessageEntity> saveDataMessageEntities = new ArrayList<>();
    public String ldaID;
    public String ldaDescription;
    public String lockError;
    public boolean communicationErrorDidOccur;
}
