/*
 * The GetPatientListData service: the request names a patient-list node (with the start index,
 * the view's column count as context, an optional quick task and whether taken draws show), and
 * the response describes that node: a list of patients with its match info, item count, sort and
 * display flags, or the child lists of a folder.
 */
package com.brivitra.patientmanagement.patientlist.command;

import com.brivitra.communication.ServiceName;
import com.brivitra.patientmanagement.PatientMatchInfo;
import com.brivitra.patientmanagement.patientlist.model.PLList;
import com.brivitra.patientmanagement.patientlist.model.PLNodeType;
import com.brivitra.patientmanagement.patientlist.model.PLPatient;

import java.io.Serializable;

public final class GetPatientListData {

    private GetPatientListData() {
    }

    @ServiceName(name = "Epic.Mobile.PatientManager.GetPatientListData.Request")
    public static final class Request implements Serializable {
        private String _listID;
        private int _startIndex;
        private int _context;
        private String _taskLTRid;
        private boolean _showTaken;

        public Request(String listID, int startIndex) {
            this._listID = listID;
            this._startIndex = startIndex;
        }

        public String getListID() { return _listID; }

        public void setContext(int context) { this._context = context; }

        public void setTaskLTRid(String taskLTRid) { this._taskLTRid = taskLTRid; }

        public void setShowTaken(boolean showTaken) { this._showTaken = showTaken; }
    }

    @ServiceName(name = "Epic.Mobile.PatientManager.GetPatientListData.Response")
    public static final class Response implements Serializable {
        private String _itemTitle;
        private boolean _isReadOnly;
        private String _parentID;
        private PLNodeType _nodeType;
        private PatientMatchInfo _matchInfo;
        private int _totalNumberOfItems;
        private PLPatient[] _patients;
        private PLList[] _lists;
        private boolean _showServiceUnit;
        private int _sort;

        public String getItemTitle() { return _itemTitle; }

        public boolean getIsReadOnly() { return _isReadOnly; }

        public String getParentID() { return _parentID; }

        public PLNodeType getNodeType() { return _nodeType; }

        public PatientMatchInfo getMatchInfo() { return _matchInfo; }

        public int getTotalNumberOfItems() { return _totalNumberOfItems; }

        public PLPatient[] getPatients() { return _patients; }

        public PLList[] getLists() { return _lists; }

        public boolean getShowServiceUnit() { return _showServiceUnit; }

        public int getSort() { return _sort; }
    }
}
