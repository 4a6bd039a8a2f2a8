/*
 * Loads one patient list through the legacy GetListPatients service, for servers without the newer
 * GetPatientListData capability, and turns its reply into a PatientListModel: the list's patients
 * (or, for a folder, its child lists) converted by the model, titled with the list's name, and
 * read-only for system lists and lists the user may not edit.
 */
package com.brivitra.patientmanagement.patientlist.legacy.model;

import android.content.Context;

import com.brivitra.communication.Command;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.Connection;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.patientmanagement.patientlist.model.PLList;
import com.brivitra.patientmanagement.patientlist.model.PLNodeType;
import com.brivitra.patientmanagement.patientlist.model.PLPatient;
import com.brivitra.patientmanagement.patientlist.model.PatientListModel;
import com.brivitra.patientmanagement.patientlist.model.PatientListSettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import app.messages.LegacyServerCommand;

/**
 * Loads one patient list or folder through the legacy GetListPatients service and turns the reply
 * into a PatientListModel. The constructor fills the request from the directory node, the settings
 * and the system-list flag. getTransportRequest and getTransportResponse hand the base command
 * that request and the reply object whose patients and lists the finish step reads.
 * finishExecuteWithError builds the model from that reply, and getResponse returns it, which is
 * null until a finish step has run without error.
 */
public final class LegacyPatientListLoader extends LegacyServerCommand<Object, PatientListModel> {

    public static final String SERVICE_NAME = "urn:epicsystems-com:EpicOnHand.2008-05.Services.PatientManager.GetListPatients";

    /** The legacy request: the list whose patients (or child lists) to return. */
    public static final class Request implements Serializable {
        private String _listID;
        private boolean _isSystemList;
        private String _statusIcons;
    }

    /** The legacy reply: the list's patients, or a folder's child lists. */
    public static final class Response implements Serializable {
        private LegacyPatient[] _patients;
        private PatientList[] _lists;
    }

    /**
     * Created once per loader and filled only in the constructor, so each loader loads exactly one
     * list.
     */
    private final Request request = new Request();
    private final Response response = new Response();
    private final Context context;
    private final PLList directory;
    private final PatientListSettings settings;
    private final boolean isSystemList;
    private final DateFormatter dateFormatter;
    /**
     * Stays null until a finish step runs without error, so getResponse gives null after a failed
     * load.
     */
    private PatientListModel model;

    private LegacyPatientListLoader(Connection connection, Context context, PLList directory, PatientListSettings settings,
                                    boolean isSystemList, DateFormatter dateFormatter) {
        super(connection, SERVICE_NAME, (Object) null, null);
        this.context = context;
        this.directory = directory;
        this.settings = settings;
        this.isSystemList = isSystemList;
        this.dateFormatter = dateFormatter;
        request._listID = directory.getListID();
        request._isSystemList = isSystemList;
        // With no settings, the request carries no status icons.
        request._statusIcons = settings != null ? settings.getStatusIcons() : null;
        setRequestName("GetListPatientsRequest");
    }

    /**
     * The constructor is private, so loaders are made only here, and each call gives a new command
     * for one list.
     */
    public static Command<Object, PatientListModel> createCommand(Connection connection, Context context, PLList directory,
                                                                 PatientListSettings settings, boolean isSystemList, DateFormatter dateFormatter) {
        return new LegacyPatientListLoader(connection, context, directory, settings, isSystemList, dateFormatter);
    }

    @Override
    protected Object getTransportRequest() {
        return request;
    }

    @Override
    protected Object getTransportResponse() {
        return response;
    }

    @Override
    public PatientListModel getResponse() {
        return model;
    }

    @Override
    protected void finishExecuteWithError(CommandError commandError) {
        // On error no model is built, and the error goes straight to the base class.
        if (commandError == null) {
            model = new PatientListModel(directory.getListID());
            model.setItemTitle(directory.getListName());
            model.setNodeType(directory.getNodeType());
            // List nodes get patients; any other node type, such as a folder, gets its child lists
            // instead.
            if (model.isListNode()) {
                // A reply with no patient array becomes an empty list, so the model gets zero
                // patients and a total of 0 rather than failing on null.
                ArrayList<LegacyPatient> patients = response._patients == null ? new ArrayList<LegacyPatient>()
                        : new ArrayList<>(Arrays.asList(response._patients));
                ArrayList<PLPatient> converted = model.convertPatients(patients, context, dateFormatter);
                model.setPatients(converted.toArray(new PLPatient[0]));
                // The total counts the converted patients, not the entries of the reply's array.
                model.setTotalNumberOfItems(converted.size());
                model.updateStatusIconKeys();
            } else {
                ArrayList<PatientList> lists = response._lists == null ? new ArrayList<PatientList>()
                        : new ArrayList<>(Arrays.asList(response._lists));
                model.setLists(model.convertLists(lists).toArray(new PLList[0]));
            }
            // Read-only when any of three holds: the caller marked it a system list, the node is a
            // system list, or the node itself is read-only. A user list with none of these stays
            // editable.
            boolean readOnly = isSystemList || directory.getNodeType() == PLNodeType.PLNodeSystemList || directory.getIsReadOnly();
            model.setReadOnly(readOnly);
        }
        // Runs after the model is set, so getResponse already returns it when the base finish step
        // runs.
        super.finishExecuteWithError(commandError);
    }
}
