/*
 * One message of a legacy flowsheet save's reply: its kind and severity (numbers), header, text,
 * and the formula rows it could not calculate and the values it refused.
 */
package com.brivitra.clinical.model.flowsheets;

import com.brivitra.haiku.resources.flowsheets.MessageSeverity;
import com.brivitra.haiku.resources.flowsheets.MessageType;
import com.brivitra.haiku.resources.flowsheets.SaveDataCustomFormulaMessageEntity;
import com.brivitra.haiku.resources.flowsheets.SaveDataDataIntegrityMessageEntity;
import com.brivitra.haiku.resources.flowsheets.SaveDataMessageEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class SaveDataMessage implements Serializable {
    /** A formula row the save could not calculate. */
    public static class CustomFormulaMessage implements Serializable {
        private String _instantTaken;
        private String _rowName;
        private String _templateName;
        private String _value;
    }

    /** A value the save refused, and why. */
    public static class DataIntegrityMessage implements Serializable {
        private String _instantTaken;
        private String _rowName;
        private String _error;
        private String _value;
    }

    private int _messageType;
    private int _messageSeverity;
    private String _messageHeader;
    private String _messageText;
    private ArrayList<CustomFormulaMessage> _customFormulaMessage;
    private ArrayList<DataIntegrityMessage> _dataIntegrityMessage;

    /** The message as the screens show it (missing row lists become empty ones). */
    public SaveDataMessageEntity toEntity() {
        SaveDataMessageEntity entity = new SaveDataMessageEntity();
        entity.type = MessageType.fromValue(_messageType);
        entity.severity = MessageSeverity.fromValue(_messageSeverity);
        entity.messageHeader = _messageHeader;
        entity.messageText = _messageText;
        entity.customFormulaMessage = new ArrayList<>();
        if (_customFormulaMessage != null)
            for (CustomFormulaMessage message : _customFormulaMessage) {
                SaveDataCustomFormulaMessageEntity row = new SaveDataCustomFormulaMessageEntity();
                row.instantTaken = message._instantTaken;
                row.rowName = message._rowName;
                row.templateName = message._templateName;
                row.value = message._value;
                entity.customFormulaMessage.add(row);
            }
        entity.dataIntegrityMessage = new ArrayList<>();
        if (_dataIntegrityMessage != null)
            for (DataIntegrityMessage message : _dataIntegrityMessage) {
                SaveDataDataIntegrityMessageEntity row = new SaveDataDataIntegrityMessageEntity();
                row.instantTaken = message._instantTaken;
                row.rowName = message._rowName;
                row.error = message._error;
                row.value = message._value;
                entity.dataIntegrityMessage.add(row);
            }
        return entity;
    }
}
