/*
 * The mini flowsheet service: the few flowsheet rows (by flo id) documented beside a medication,
 * loaded for a patient contact around an initial time, with the flowsheet settings and security.
 * The reply gives the timeline's dates, the rows by row id, the loaded columns by key and the
 * groups; convertToEntity makes what the flowsheet session keeps of it.
 */
package com.brivitra.clinical.model.flowsheets.services;

import com.brivitra.clinical.model.flowsheets.Column;
import com.brivitra.clinical.model.flowsheets.RowData;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.communication.contract.DataContract;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsEntity;
import com.brivitra.haiku.resources.flowsheets.MiniFsEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.facade.LoadFlowsheetsContinuation;
import com.brivitra.haiku.resources.flowsheets.facade.LoadFlowsheetsResponse;
import com.brivitra.haiku.resources.flowsheets.facade.Security;
import com.brivitra.haiku.resources.flowsheets.facade.Settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups the command name, the request and reply contracts, and the static sender. The private
 * constructor keeps the class from being instantiated.
 */
public final class LoadMiniFlowsheets {
    /**
     * The command name is also the prefix of both data contract names below, so changing it
     * renames the contracts as well.
     */
    public static final String COMMAND = "Epic.Mobile.Flowsheets.LoadMiniFlowsheets";

    private LoadMiniFlowsheets() {
    }

    /**
     * Registered as COMMAND + ".Request", which is the name this request is sent under.
     */
    @DataContract(name = COMMAND + ".Request")
    public static final class Request implements Serializable {
        public String EptID;
        public String EptDAT;
        /**
         * Holds the caller's list reference, because loadMiniFlowsheets assigns it without
         * copying.
         */
        public List<String> FloIDs;
        public Date InitialInstant;
        public Date AdministeredInstant;
        public boolean LoadTimeLine;
        /** How many minutes documented values stay current for the medication. */
        public long FloExpirationMinutes;
        public boolean LoadDuplicableRows;
    }

    /**
     * Registered as COMMAND + ".Response". loadMiniFlowsheets also passes Response.class to the
     * Command to read the reply.
     */
    @DataContract(name = COMMAND + ".Response")
    public static final class Response implements Serializable {
        public Settings Settings;
        public Security Security;
        public MiniFlowsheet MiniFlowsheet;

        public Settings getSettings() {
            return Settings;
        }

        public Security getSecurity() {
            return Security;
        }

        public MiniFlowsheet getMiniFlowsheet() {
            return MiniFlowsheet;
        }
    }

    /**
     * The loaded mini flowsheet as the reply carries it. convertToEntity turns it into the entity
     * form.
     */
    public static final class MiniFlowsheet implements Serializable {
        public List<Date> TimeLine;
        public LinkedHashMap<String, RowData> RowData;
        public Map<String, Column> Columns;
        public List<LoadFlowsheetsResponse.Group> Groups;

        public List<Date> getTimeLine() {
            return TimeLine;
        }

        /** The rows by row id; each definition knows its row id. */
        public Map<String, RowData> getRowData() {
            // A missing map gives a new empty map each call, and RowData itself stays null.
            if (RowData == null)
                return new LinkedHashMap<>();
            // Writes each key into its row definition on every call, so every value and its row
            // definition must be non-null.
            for (Map.Entry<String, RowData> row : RowData.entrySet())
                row.getValue().getRowDef().setRowId(row.getKey());
            return RowData;
        }

        /**
         * Converts the rows first, filling rows by row id, because each column conversion below
         * looks up its rows in that map.
         */
        public MiniFsEntity.MiniFlowsheetEntity convertToEntity() {
            MiniFsEntity.MiniFlowsheetEntity entity = new MiniFsEntity.MiniFlowsheetEntity();
            Map<String, RowEntity> rows = new HashMap<>();
            for (Map.Entry<String, RowData> row : getRowData().entrySet()) {
                FlowsheetsEntity.RowDataEntity rowData = new FlowsheetsEntity.RowDataEntity();
                rowData.rowEntity = row.getValue().getRowDef().convertToRowEntity(row.getKey());
                rows.put(row.getKey(), rowData.rowEntity);
                entity.rowData.add(rowData);
                // Takes the overrides from the first row, in map order, whose overrides are
                // non-null. Later rows never replace them.
                if (entity.htWtOverride == null)
                    entity.htWtOverride = rowData.rowEntity.heightWeightOverrides;
            }
            // With no columns from the server, nothing is added to the entity's columns.
            if (Columns != null)
                for (Map.Entry<String, Column> column : Columns.entrySet())
                    entity.columns.add(LoadFlowsheetsContinuation.toColumnEntity(column.getKey(), column.getValue(), rows));
            // The entity's groups are replaced with a new list only when the reply has groups;
            // otherwise they stay as the entity made them.
            if (Groups != null) {
                entity.groups = new ArrayList<>();
                for (LoadFlowsheetsResponse.Group group : Groups)
                    entity.groups.add(LoadFlowsheetsContinuation.toGroupEntity(group));
            }
            return entity;
        }
    }

    /** Sends the load; the reply (or error) goes to the callback with the call context. */
    public static <Z extends CallContext> void loadMiniFlowsheets(Connection connection, String patientId, String patientDat,
            List<String> floIds, Date initialInstant, Date administeredInstant, boolean loadTimeLine,
            long floExpirationMinutes, boolean loadDuplicableRows, Z callContext,
            ServiceCallback<Request, Response, ? super Z> callback) {
        // Copies each parameter into its request field one to one, for example patientId into
        // EptID.
        Request request = new Request();
        request.EptID = patientId;
        request.EptDAT = patientDat;
        request.FloIDs = floIds;
        request.InitialInstant = initialInstant;
        request.AdministeredInstant = administeredInstant;
        request.LoadTimeLine = loadTimeLine;
        request.FloExpirationMinutes = floExpirationMinutes;
        request.LoadDuplicableRows = loadDuplicableRows;
        // Nothing is returned, so callers receive the reply only through the callback.
        new Command<Request, Response>(connection, COMMAND, request, Response.class).beginExecute(callContext, callback);
    }
}
