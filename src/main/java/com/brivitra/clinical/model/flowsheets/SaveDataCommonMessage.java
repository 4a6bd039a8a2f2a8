/*
 * One row a flowsheet save names in a message (a formula it could not calculate, or a value it
 * refused): the row, instant, value and details shown in the message's list.
 */
package com.brivitra.clinical.model.flowsheets;

import com.brivitra.haiku.resources.flowsheets.MessageType;
import com.brivitra.haiku.resources.flowsheets.SaveDataCustomFormulaMessageEntity;
import com.brivitra.haiku.resources.flowsheets.SaveDataDataIntegrityMessageEntity;
import com.brivitra.haiku.resources.flowsheets.SaveDataMessageEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class SaveDataCommonMessage implements Serializable
{
    private final String _rowName;
    private final String _instantTaken;
    private final String _value;
    private final String _details;

    public SaveDataCommonMessage(String rowName, String instantTaken, String value, String details)
    {
        _rowName = rowName;
        _instantTaken = instantTaken;
        _value = value;
        _details = details;
    }

    /** The rows of the message: formula rows with their template, refused values with the error. */
    public static ArrayList<SaveDataCommonMessage> getMessageList(SaveDataMessageEntity message)
    {
        ArrayList<SaveDataCommonMessage> list = new ArrayList<>();
        if (message.type == MessageType.CustomFormula && message.customFormulaMessage != null)
            for (SaveDataCustomFormulaMessageEntity row : message.customFormulaMessage)
                list.add(new SaveDataCommonMessage(row.rowName, row.instantTaken, row.value, row.templateName));
        else if (message.type == MessageType.DataIntegrity && message.dataIntegrityMessage != null)
            for (SaveDataDataIntegrityMessageEntity row : message.dataIntegrityMessage)
                list.add(new SaveDataCommonMessage(row.rowName, row.instantTaken, row.value, row.error));
        return list;
    }

    public String getRowName()
    {
        return _rowName;
    }

    public String getInstantTaken()
    {
        return _instantTaken;
    }

    public String getValue()
    {
        return _value;
    }

    public String getDetails()
    {
        return _details;
    }
}
