/*
 * One message of a flowsheet save's reply: its kind and severity (numbers), header, text, and
 * the formula and data-integrity rows it names.
 */
package com.brivitra.haiku.resources.flowsheets.facade;

import java.util.List;


public class SaveDataMessage {
    public int MessageType;
    public int MessageSeverity;
    public String MessageHeader;
    public String MessageText;
    public List<SaveDataCustomFormulaMessage> CustomFormulaMessage;
    public List<SaveDataDataIntegrityMessage> DataIntegrityMessage;
}
