/*
 * Loads a flowsheet and saves edits to it through remote service requests. The load path copies
 * identifier fields into a LoadFlowsheetsRequest and hands the response to a
 * LoadFlowsheetsContinuation, along with the identifier and the load instant used for the request.
 * The save path flattens the entity's filing columns, their items and each item's row definition
 * into short-keyed request models (Column, Item, RowDef). It then turns the SaveDataResponse into
 * a cache update for a SaveFlowsheetIdentifier. The private static converters only copy fields: a
 * null single input gives null back, and a null list gives an empty list or a null map.
 */
package com.brivitra.haiku.resources.flowsheets.facade;

import app.client.service.core.ServiceRequester;
import app.client.service.core.annotation.RequiresCapability;
import com.brivitra.clinical.model.flowsheets.Column;
import com.brivitra.clinical.model.flowsheets.CosignInformation;
import com.brivitra.clinical.model.flowsheets.CustomListItem;
import com.brivitra.clinical.model.flowsheets.Item;
import com.brivitra.clinical.model.flowsheets.RowDef;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.resources.avatar.LocationEntity;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import com.brivitra.haiku.resources.flowsheets.CosignInformationEntity;
import com.brivitra.haiku.resources.flowsheets.CustomListItemEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsIdentifier;
import com.brivitra.haiku.resources.flowsheets.FormulaDependencyRowEntity;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.LdaLocationInfoEntity;
import com.brivitra.haiku.resources.flowsheets.LoadContext;
import com.brivitra.haiku.resources.flowsheets.MessageSeverity;
import com.brivitra.haiku.resources.flowsheets.MessageType;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.SaveDataCustomFormulaMessageEntity;
import com.brivitra.haiku.resources.flowsheets.SaveDataDataIntegrityMessageEntity;
import com.brivitra.haiku.resources.flowsheets.SaveDataMessageEntity;
import com.brivitra.haiku.resources.flowsheets.SaveFlowsheetEntity;
import com.brivitra.haiku.resources.flowsheets.SaveFlowsheetIdentifier;
import com.brivitra.haiku.resources.flowsheets.command.AvatarLocation;
import com.brivitra.haiku.resources.infrastructure.facade.ProcedureSearchAdapter;
import com.brivitra.haiku.resources.infrastructure.patientcontext.EncounterIdentifier;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.ResourceContent;
import com.brivitra.switchboard.resources.annotation.IdentifierType;
import com.brivitra.switchboard.resources.messaging.CacheMessage;
import com.brivitra.switchboard.resources.messaging.CacheMessages;
import com.brivitra.switchboard.resources.messaging.MultiResponseMessage;
import com.brivitra.switchboard.support.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@IdentifierType(FlowsheetsIdentifier.class)
@RequiresCapability(HaikuCapability.NONE)
public class FlowsheetsDataFacade extends ProcedureSearchAdapter<FlowsheetsIdentifier, FlowsheetsEntity> {

    /**
     * Delegates to the static loader with this facade's own requester, so a loaded flowsheet looks
     * the same whether it comes through the facade or a direct static call.
     */
    @Override
    public Task<FlowsheetsEntity> get(FlowsheetsIdentifier identifier) {
        return loadFlowsheets(identifier, getRequester());
    }

    /**
     * Public and static so that code holding its own ServiceRequester can load a flowsheet without
     * a facade instance. Every identifier field is copied one to one. loadContext is sent as its
     * getValue() form, so it must be non-null here.
     */
    public static Task<FlowsheetsEntity> loadFlowsheets(FlowsheetsIdentifier identifier, ServiceRequester requester) {

        LoadFlowsheetsRequest request = new LoadFlowsheetsRequest();
        request.DepID = identifier.depId;
        request.EptDAT = identifier.encounterIdentifier.EncounterDAT;
        request.EptID = identifier.encounterIdentifier.PatientIdentifier.PatientID;
        request.FltID = identifier.fltId;
        request.FloIDs = identifier.floIds;
        request.LoadDuplicableRows = identifier.loadDuplicableRows;
        request.LdaID = identifier.ldaId;
        request.LdaFloID = identifier.ldaFloId;
        // The load instant comes from FlowsheetsIdentifier.defaultLoadInstant(), not from the
        // identifier, so two loads with equal identifiers can send different instants.
        request.LoadInstant = FlowsheetsIdentifier.defaultLoadInstant();
        request.LoadContext = identifier.loadContext.getValue();

        // The continuation gets the same instant that goes into the request, so response handling
        // works against the exact instant the server was asked about.
        LoadFlowsheetsContinuation continuation = new LoadFlowsheetsContinuation(identifier, request.LoadInstant);

        // The Task completes with whatever the continuation builds from the
        // LoadFlowsheetsResponse. Nothing is mapped here.
        return requester.request(
                "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Flowsheets.GetFlowsheet",
                request,
                LoadFlowsheetsResponse.class,
                "FSLoadFlowsheetsRequest")
                .continueWith(continuation);
    }

    @Override
    public EncounterIdentifier getEncounterIdentifier(FlowsheetsIdentifier identifier) {
        // The encounter is always the one inside the identifier. No lookup is made.
        return identifier.encounterIdentifier;
    }

    /**
     * flowsheetsIdentifier is final because the anonymous response mapper below captures it. The
     * save request mixes three sources: the entity content (employee, template, offline/file
     * flags, columns), the separate encounterIdentifier (patient and encounter) and the flowsheets
     * identifier (LDA ids, load context).
     */
    @Override
    public Task<MultiResponseMessage> save(
            final FlowsheetsIdentifier flowsheetsIdentifier,
            EncounterIdentifier encounterIdentifier,
            ResourceContent<FlowsheetsEntity> entityResourceContent) {

        SaveDataRequest request = new SaveDataRequest();
        request.EmpInternalID = entityResourceContent.getEntity().empInternalId;
        // EptID and EptDAT come from the encounterIdentifier argument, while SyncedEptID comes
        // from the flowsheets identifier's own encounter. The two patient ids can therefore
        // differ, and both are sent.
        request.EptID = encounterIdentifier.PatientIdentifier.PatientID;
        request.EptDAT = encounterIdentifier.EncounterDAT;
        request.SyncedEptID = flowsheetsIdentifier.encounterIdentifier.PatientIdentifier.PatientID;
        request.FltID = entityResourceContent.getEntity().fltId;
        request.LdaID = flowsheetsIdentifier.ldaId;
        request.LdaFloID = flowsheetsIdentifier.ldaFloId;
        request.IsOfflineData = entityResourceContent.getEntity().isOffline;
        request.IsFile = entityResourceContent.getEntity().isFile;
        // IsProperties is true only when the flowsheet was loaded in the LDAProperties context.
        // Every other context sends false.
        request.IsProperties = flowsheetsIdentifier.loadContext == LoadContext.LDAProperties;
        // A null ldaLocationInfo gives a null LdaLocationInfo, so flowsheets without LDA placement
        // send no location.
        request.LdaLocationInfo = toSetLdaLocationRequest(entityResourceContent.getEntity().ldaLocationInfo);

        // Columns is set only when at least one column is marked for filing. With null or empty
        // filingColumns the request carries no column data.
        if (entityResourceContent.getEntity().filingColumns != null &&
                entityResourceContent.getEntity().filingColumns.size() > 0) {
            request.Columns = buildColumnMap(
                    entityResourceContent.getEntity().columns,
                    entityResourceContent.getEntity().filingColumns);
        }

        return getRequester()
                .request(
                        "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Flowsheets.SaveFlowsheetData",
                        request,
                        SaveDataResponse.class,
                        "FSSaveDataRequest")
                .continueWith(new Function<SaveDataResponse, MultiResponseMessage>() {
                    // Runs when the save response arrives. It builds the result by packing the
                    // response into a SaveFlowsheetEntity and publishing it as a cache update.
                    @Override public MultiResponseMessage apply(SaveDataResponse saveDataResponse) {
                        // The cache update is keyed by a SaveFlowsheetIdentifier derived from the
                        // flowsheets identifier, so the save outcome is stored apart from the
                        // flowsheet itself.
                        SaveFlowsheetIdentifier saveIdentifier = new SaveFlowsheetIdentifier(flowsheetsIdentifier);

                        SaveFlowsheetEntity saveEntity = new SaveFlowsheetEntity();
                        // Messages is null-tolerant: a response without messages yields an empty
                        // list, never null.
                        saveEntity.saveDataMessageEntities = toSaveDataMessageEntities(saveDataResponse);
                        saveEntity.ldaID = saveDataResponse.LdaID;
                        saveEntity.ldaDescription = saveDataResponse.LdaDescription;
                        // LockErr is passed through unchanged, so callers can tell a lock failure
                        // from message-level errors.
                        saveEntity.lockError = saveDataResponse.LockErr;

                        CacheMessage message = CacheMessages.update(saveIdentifier, makeContent(saveEntity));

                        // The MultiResponseMessage names the flowsheets identifier as the saved
                        // resource and carries the save-result cache message with it.
                        return new MultiResponseMessage(flowsheetsIdentifier, message);
                    }
                });
    }

    /**
     * Ratios are sent as their String.valueOf text. avatarType and avatarOrientation are
     * dereferenced, so a non-null location must have both set.
     */
    private static AvatarLocation toAvatarLocation(LocationEntity location) {
        if (location != null) {

            AvatarLocation avatarLocation = new AvatarLocation();

            avatarLocation.XRatio = String.valueOf(location.xRatio);
            avatarLocation.YRatio = String.valueOf(location.yRatio);
            avatarLocation.AvatarType = location.avatarType.getValue();
            avatarLocation.AvatarOrientation = location.avatarOrientation.getValue();

            return avatarLocation;
        }
        return null;
    }

    /**
     * The nested location goes through toAvatarLocation, so a null location inside a non-null info
     * stays null in the request.
     */
    private static SetLdaLocationRequest toSetLdaLocationRequest(LdaLocationInfoEntity ldaLocationInfoEntity) {
        if (ldaLocationInfoEntity != null) {
            SetLdaLocationRequest request = new SetLdaLocationRequest();

            request.AllVelIDsAtPosition = ldaLocationInfoEntity.allVelIDsAtPosition;
            request.ForceUsingSelectedVelID = ldaLocationInfoEntity.forceUsingSelectedVelID;
            request.SelectedVelID = ldaLocationInfoEntity.selectedVelID;
            request.Location = toAvatarLocation(ldaLocationInfoEntity.location);

            return request;
        }
        return null;
    }

    /**
     * Always returns a list; null input gives an empty one. Order follows the input order.
     */
    private static List<SaveDataCustomFormulaMessageEntity> toCustomFormulaMessageEntities(List<SaveDataCustomFormulaMessage> saveDataCustomFormulaMessages) {
        List<SaveDataCustomFormulaMessageEntity> saveDataCustomFormulaMessageEntities = new ArrayList<>();
        if (saveDataCustomFormulaMessages != null) {
            for (SaveDataCustomFormulaMessage model : saveDataCustomFormulaMessages) {
                SaveDataCustomFormulaMessageEntity entity = new SaveDataCustomFormulaMessageEntity();
                entity.instantTaken = model.InstantTaken;
                entity.rowName = model.RowName;
                entity.templateName = model.TemplateName;
                entity.value = model.Value;
                saveDataCustomFormulaMessageEntities.add(entity);
            }
        }
        return saveDataCustomFormulaMessageEntities;
    }

    /**
     * Same contract as the custom formula converter: null input gives an empty list, and each
     * model maps to exactly one entity in order.
     */
    private static List<SaveDataDataIntegrityMessageEntity> toDataIntegrityMessageEntities(List<SaveDataDataIntegrityMessage> saveDataDataIntegrityMessages){
        List<SaveDataDataIntegrityMessageEntity> saveDataDataIntegrityMessageEntities = new ArrayList<>();
        if(saveDataDataIntegrityMessages != null){
            for(SaveDataDataIntegrityMessage model : saveDataDataIntegrityMessages){
                SaveDataDataIntegrityMessageEntity entity = new SaveDataDataIntegrityMessageEntity();
                entity.instantTaken = model.InstantTaken;
                entity.rowName = model.RowName;
                entity.error = model.Error;
                entity.value = model.Value;
                saveDataDataIntegrityMessageEntities.add(entity);
            }
        }
        return saveDataDataIntegrityMessageEntities;
    }

    /**
     * Public and static so other code can reuse the message mapping. The response itself must be
     * non-null, but null Messages gives an empty list.
     */
    public static List<SaveDataMessageEntity> toSaveDataMessageEntities(SaveDataResponse response) {
        List<SaveDataMessageEntity> messages = new ArrayList<>();
        if (response.Messages != null) {
            for (SaveDataMessage model : response.Messages) {
                SaveDataMessageEntity entity = new SaveDataMessageEntity();
                entity.type = MessageType.fromValue(model.MessageType);
                entity.severity = MessageSeverity.fromValue(model.MessageSeverity);
                entity.messageHeader = model.MessageHeader;
                entity.messageText = model.MessageText;
                // Both nested converters return empty lists for null input, so every entity's
                // customFormulaMessage and dataIntegrityMessage is non-null.
                entity.customFormulaMessage = toCustomFormulaMessageEntities(model.CustomFormulaMessage);
                entity.dataIntegrityMessage = toDataIntegrityMessageEntities(model.DataIntegrityMessage);
                messages.add(entity);
            }
        }
        return messages;
    }

    /**
     * Linear search that returns the first column whose columnKey equals the key, or null if none
     * matches. Each scanned column's columnKey must be non-null because equals is called on it.
     */
    private static ColumnEntity findColumn(List<ColumnEntity> columns, String key) {
        for (ColumnEntity entity : columns) {
            if (entity.columnKey.equals(key)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Builds a map only from the keys listed in filingColumns. Keys with no matching column are
     * dropped silently, and a repeated key just rewrites the same entry. Example: filingColumns
     * ["c1","c9"] with columns holding only c1 gives a one-entry map {"c1": Column}. Runs in
     * columns × filingColumns time.
     */
    private static Map<String, Column> buildColumnMap(List<ColumnEntity> columns, List<String> filingColumns) {
        if (filingColumns == null) {
            return null;
        }

        Map<String, Column> columnMap = new HashMap<>();
        for (String key : filingColumns) {
            ColumnEntity entity = findColumn(columns, key);
            if (entity != null) {
                columnMap.put(key, toColumn(entity));
            }
        }

        return columnMap;
    }

    /**
     * Copies column metadata into the short-keyed wire model. FI holds the column's items keyed by
     * item key, or null when the column has no item list.
     */
    private static Column toColumn(ColumnEntity entity) {

        if (entity == null) {
            return null;
        }

        Column column = new Column();

        column.AC = entity.ageContext;
        column.PID = entity.patientId;
        column.PD = entity.patientDat;
        column.N = entity.name;
        column.D = entity.date;
        column.RO = entity.readOnly;
        column.DRT = entity.isDirty;
        column.FI = buildItemMap(entity.itemEntities);

        return column;
    }

    /**
     * One Item per ItemEntity, keyed by itemEntity.key. Two entities with the same key leave only
     * the later one in the map.
     */
    private static Map<String, Item> buildItemMap(List<ItemEntity> itemEntities) {
        if (itemEntities == null) {
            return null;
        }
        Map<String, Item> itemMap = new HashMap<>();
        for (ItemEntity itemEntity : itemEntities) {
            Item item = new Item();

            // Enum-valued fields are optional. A null enum leaves the wire field unset instead of
            // failing on getValue().
            if (itemEntity.abnormalStatus != null) {
                item.AS = itemEntity.abnormalStatus.getValue();
            }
            if (itemEntity.cosignRequirement != null) {
                item.CR = itemEntity.cosignRequirement.getValue();
            }
            item.DRT = itemEntity.isDirty;
            item.ED = itemEntity.isEdited;
            item.SIG = itemEntity.isSignificant;
            item.PND = itemEntity.wasPended;
            item.IR = itemEntity.instantRecorded;
            item.IT = itemEntity.instantTaken;
            // accepted is sent as text: true becomes "1", false becomes "0".
            item.A = itemEntity.accepted ? "1" : "0";
            item.CID = itemEntity.ccaID;
            item.CT = itemEntity.ccaType;
            item.C = itemEntity.comment;
            item.CI = itemEntity.cosignInfo;
            item.DID = itemEntity.deviceId;
            item.DI = itemEntity.deviceInstant;
            item.DN = itemEntity.deviceName;
            item.EL = itemEntity.editedLine;
            item.FT = itemEntity.floDat;
            item.FD = itemEntity.floId;
            item.FS = itemEntity.fsdId;
            item.L = itemEntity.line;
            item.UR = itemEntity.userRecordedBy;
            item.UID = itemEntity.userRecordedId;
            item.UT = itemEntity.userTakenBy;
            item.V = itemEntity.value;
            if (itemEntity.abnormal != null) {
                item.ABN = itemEntity.abnormal.getValue();
            }
            if (itemEntity.ccaAction != null) {
                item.CA = itemEntity.ccaAction.getValue();
            }
            // toRowDef returns null for a null rowDef, so items without a row definition send
            // none.
            item.RowDef = toRowDef(itemEntity.rowDef);
            item.AttachedNoteIDs = itemEntity.attachedNoteIDs;

            // CD stays unset when cosignData is null. An empty list still produces an empty CD, so
            // "no cosigners" and "unknown" stay distinct.
            if (itemEntity.cosignData != null) {
                item.CD = new ArrayList<>();
                for (CosignInformationEntity cosignInfoEntity : itemEntity.cosignData) {
                    CosignInformation ci = new CosignInformation();
                    ci.CI = cosignInfoEntity.cosignInstant;
                    ci.CU = cosignInfoEntity.cosignUser;
                    item.CD.add(ci);
                }
            }

            if (itemEntity.patientReportedStatus != null) {
                item.PatientReportedStatus = itemEntity.patientReportedStatus.getValue();
            }
            item.MyChartUserID = itemEntity.myChartUserID;
            item.MyChartUserName = itemEntity.myChartUserName;
            item.IsReportedByProxy = itemEntity.isReportedByProxy;
            if (itemEntity.patientReportedSource != null) {
                item.PatientReportedSource = itemEntity.patientReportedSource.getValue();
            }
            // The item goes into the map before IFS and WoundImageDCSIDs are set. This still works
            // because the map holds the same object that is changed afterwards.
            itemMap.put(itemEntity.key, item);
            item.IFS = itemEntity.isFromSpeech;
            item.WoundImageDCSIDs = itemEntity.dcsIDs;
        }
        return itemMap;
    }

    /**
     * Copies row definition attributes one to one. Only the enum fields and the two nested
     * collections need special handling.
     */
    private static RowDef toRowDef(RowEntity entity) {
        if (entity == null) {
            return null;
        }

        RowDef def = new RowDef();

        // Each enum is optional. Null leaves its wire field unset.
        if (entity.status != null) {
            def.S = entity.status.getValue();
        }
        if (entity.rowType != null) {
            def.RT = entity.rowType.getValue();
        }
        if (entity.valueType != null) {
            def.VT = entity.valueType.getValue();
        }
        def.CF = entity.completedFlag;
        def.MS = entity.multiSelect;
        def.DP = entity.decimalPlaces;
        def.A = entity.abbreviation;
        def.AH = entity.abnormalHigh;
        def.AHD = entity.abnormalHighDiastolic;
        def.AL = entity.abnormalLow;
        def.ALD = entity.abnormalLowDiastolic;
        def.CL = entity.customList;
        def.FT = entity.floDat;
        def.FI = entity.floId;
        def.MAD = entity.maxValDiastolic;
        def.MA = entity.maxValue;
        def.MID = entity.minValDiastolic;
        def.MI = entity.minValue;
        def.RI = entity.rowInfo;
        def.U = entity.unit;
        def.VOL = entity.isVolumeRow;

        // LI is built only when listItems is non-null. Each list item's imageID is read with
        // getValue(), so it must be present.
        if (entity.listItems != null) {
            def.LI = new ArrayList<>();
            for (CustomListItemEntity listEntity : entity.listItems) {
                CustomListItem listItem = new CustomListItem();
                listItem.Abnormal = listEntity.abnormal;
                listItem.PickerDisplayName = listEntity.pickerDisplayName;
                listItem.RootValue = listEntity.rootValue;
                listItem.RowDisplayName = listEntity.rowDisplayName;
                listItem.ValueString = listEntity.valueString;
                listItem.ImageID = listEntity.imageID.getValue();

                def.LI.add(listItem);
            }
        }

        // FDR maps each dependency row id to 1 if it has a default value and 0 if not. Example:
        // rows A (default) and B (no default) give {"A": 1, "B": 0}. A repeated rowID keeps the
        // last entry's flag.
        if (entity.formulaDependencyRows != null) {
            Map<String, Integer> fdrMap = new HashMap<>();
            for (int i = 0; i < entity.formulaDependencyRows.size(); i++) {
                FormulaDependencyRowEntity formulaDepRowEntity = entity.formulaDependencyRows.get(i);
                fdrMap.put(formulaDepRowEntity.rowID, formulaDepRowEntity.hasDefaultValue ? 1 : 0);
            }

            def.FDR = fdrMap;
        }

        return def;
    }
}
