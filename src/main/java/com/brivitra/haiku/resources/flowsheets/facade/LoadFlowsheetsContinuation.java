/*
 * Turns the flowsheet load service's reply into the flowsheet entity of the identifier: template and
 * groups, rows in order, columns with their items (each item with its row's definition), the other
 * columns' times, and the instant the load asked for.
 */
package com.brivitra.haiku.resources.flowsheets.facade;

import com.brivitra.clinical.model.flowsheets.Column;
import com.brivitra.clinical.model.flowsheets.Item;
import com.brivitra.clinical.model.flowsheets.RowDef;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetGroupEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsIdentifier;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.LoadingError;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.SimpleFSImageID;
import com.brivitra.haiku.resources.flowsheets.TemplateEntity;
import com.brivitra.switchboard.support.Function;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;


/**
 * Turns one flowsheet load reply into a FlowsheetsEntity for the identifier and instant of that
 * load. apply copies the reply's header fields, then converts each row definition once, then the
 * groups, then the columns. Rows come before columns because toColumnEntity fills an item's
 * missing row definition from the map of converted rows. The two static helpers convert a single
 * group or column.
 */
public class LoadFlowsheetsContinuation implements Function<LoadFlowsheetsResponse, FlowsheetsEntity> {
    private final FlowsheetsIdentifier identifier;
    private final Date loadInstant;

    /**
     * The template ID and the instant come from the load's own inputs, not from the reply, so the
     * entity records what was asked for.
     */
    public LoadFlowsheetsContinuation(FlowsheetsIdentifier identifier, Date loadInstant) {
        this.identifier = identifier;
        this.loadInstant = loadInstant;
    }

    @Override
    public FlowsheetsEntity apply(LoadFlowsheetsResponse response) {
        FlowsheetsEntity entity = new FlowsheetsEntity();
        entity.fltId = identifier.fltId;
        entity.loadInstant = loadInstant;
        // The reply's error number becomes a LoadingError through fromValue; the other header
        // fields are copied as they are.
        entity.loadingError = LoadingError.fromValue(response.LoadingError);
        entity.columnTimes = response.ColumnTimes;
        entity.colTimesRefDate = response.ColTimesRefDate;
        entity.createColumnOnClient = response.CreateColumnOnClient;

        TemplateEntity template = new TemplateEntity();
        template.fltID = identifier.fltId;
        template.name = response.TemplateName;
        template.interval = response.Interval;
        template.rowIDs = new ArrayList<>();
        template.baseRowDefs = new ArrayList<>();
        template.groups = new ArrayList<>();
        // Maps each row id to its converted row; toColumnEntity reads this map to give items their
        // row definitions.
        Map<String, RowEntity> rows = new HashMap<>();
        // A reply with no rows leaves the template's row lists empty and adds no row data.
        if (response.Rows != null) {
            for (Map.Entry<String, RowDef> row : response.Rows.entrySet()) {
                // Each row is converted once, and the same RowEntity object goes into the map, the
                // template's base row list and a new row-data entry. This keeps the three in step
                // and in the order in which the reply's map iterates.
                RowEntity rowEntity = row.getValue().convertToRowEntity(row.getKey());
                rows.put(row.getKey(), rowEntity);
                template.rowIDs.add(row.getKey());
                template.baseRowDefs.add(rowEntity);
                FlowsheetsEntity.RowDataEntity rowData = new FlowsheetsEntity.RowDataEntity();
                rowData.rowEntity = rowEntity;
                entity.rowData.add(rowData);
            }
        }
        if (response.Groups != null) {
            for (LoadFlowsheetsResponse.Group group : response.Groups)
                template.groups.add(toGroupEntity(group));
        }
        entity.template = template;

        // Columns are converted last because they need the finished rows map; a null Columns map
        // adds no columns.
        if (response.Columns != null) {
            for (Map.Entry<String, Column> column : response.Columns.entrySet())
                entity.columns.add(toColumnEntity(column.getKey(), column.getValue(), rows));
        }
        return entity;
    }

    /** A group of the reply as the screens keep it. */
    public static FlowsheetGroupEntity toGroupEntity(LoadFlowsheetsResponse.Group group) {
        FlowsheetGroupEntity groupEntity = new FlowsheetGroupEntity();
        groupEntity.groupID = group.GroupID;
        groupEntity.displayName = group.DisplayName;
        // A group without a row list adds no rows.
        if (group.Rows != null)
            groupEntity.rows.addAll(group.Rows);
        // The reply's image number becomes a SimpleFSImageID through fromValue.
        groupEntity.imageID = SimpleFSImageID.fromValue(group.ImageID);
        return groupEntity;
    }

    /** A loaded column of the reply; an item without its own row definition gets its row's (rows by row id). */
    public static ColumnEntity toColumnEntity(String key, Column wire, Map<String, RowEntity> rows) {
        ColumnEntity columnEntity = new ColumnEntity();
        columnEntity.columnKey = key;
        columnEntity.ageContext = wire.AC;
        columnEntity.patientId = wire.PID;
        columnEntity.patientDat = wire.PD;
        columnEntity.name = wire.N;
        columnEntity.date = wire.D;
        columnEntity.readOnly = wire.RO;
        // Every column built here is marked loaded because it arrived with its items in the reply.
        columnEntity.isLoaded = true;
        columnEntity.itemEntities = new ArrayList<>();
        if (wire.FI != null) {
            for (Map.Entry<String, Item> item : wire.FI.entrySet()) {
                ItemEntity itemEntity = item.getValue().convertToEntity(item.getKey());
                // An item's key is its row id. For example, an item under key R with no rowDef of
                // its own takes rows.get(R), and it stays null if the reply had no row R.
                if (itemEntity.rowDef == null)
                    itemEntity.rowDef = rows.get(item.getKey());
                columnEntity.itemEntities.add(itemEntity);
            }
        }
        return columnEntity;
    }
}
