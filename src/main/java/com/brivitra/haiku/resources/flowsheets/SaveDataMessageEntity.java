/*
 * One message of a flowsheet save's reply: its kind, severity, header, text, and the formula and data-integrity rows it names.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;
import java.util.List;

public class SaveDataMessageEntity extends Entity
{
    public MessageType type;
    public MessageSeverity severity;
    public String messageHeader;
    public String messageText;
    public List<SaveDataCustomFormulaMessageEntity> customFormulaMessage;
    public List<SaveDataDataIntegrityMessageEntity> dataIntegrityMessage;
}
