/*
 * The legacy flowsheet save service's request (who files, the patient contact, the template,
 * whether it files or pends, and the columns by key) and reply (messages, the LDA a save
 * described, a lock error).
 */
package com.brivitra.clinical.model.flowsheets.services;

import com.brivitra.clinical.model.flowsheets.Column;
import com.brivitra.clinical.model.flowsheets.SaveDataMessage;
import com.brivitra.haiku.resources.flowsheets.SaveDataMessageEntity;

import data.binding.core.api.TransportName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SaveData {
    private SaveData() {
    }

    @TransportName(transportName = "FSSaveDataRequest")
    public static class Request {
        private String _empInternalID;
        private String _eptID;
        private String _eptDAT;
        private String _fltID;
        private boolean _isFile;
        private HashMap<String, Column> _columns;

        public void setEmpInternalID(String empInternalID) {
            _empInternalID = empInternalID;
        }

        public void setEptID(String eptID) {
            _eptID = eptID;
        }

        public void setEptDAT(String eptDAT) {
            _eptDAT = eptDAT;
        }

        public void setFltID(String fltID) {
            _fltID = fltID;
        }

        public void setIsFile(boolean isFile) {
            _isFile = isFile;
        }

        public void setColumns(HashMap<String, Column> columns) {
            _columns = columns;
        }
    }

    @TransportName(transportName = "FSSaveDataResponse")
    public static class Response {
        private ArrayList<SaveDataMessage> _messages;
        private String _ldaDescription;
        private String _lockErr;

        public ArrayList<SaveDataMessage> getMessages() {
            return _messages;
        }

        public String getLdaDescription() {
            return _ldaDescription;
        }

        public String getLockErr() {
            return _lockErr;
        }

        /** The messages as the screens show them; none gives an empty list. */
        public static List<SaveDataMessageEntity> getMessageEntities(List<SaveDataMessage> messages) {
            List<SaveDataMessageEntity> entities = new ArrayList<>();
            if (messages != null)
                for (SaveDataMessage message : messages)
                    entities.add(message.toEntity());
            return entities;
        }
    }
}
