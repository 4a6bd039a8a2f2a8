/*
 * The state of the flowsheets a user works in for one patient: the settings and security, the
 * chosen template (or LDA) and how it was loaded, its rows, groups and time columns, the rows
 * added and the last values per row, the wound note being written, and the patient's LDAs with the
 * avatar they are shown on. Fragments share one session; a properties screen works on a copy.
 */
package com.brivitra.clinical.model.flowsheets;

import android.content.Context;

import app.avatar.model.parts.AvatarLoader;
import app.resource.ids.AppStrings;
import com.brivitra.clinical.model.IRoverSession;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.resources.flowsheets.AvatarType;
import com.brivitra.haiku.resources.flowsheets.AvatarViewMode;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetGroupEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsIdentifier;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsSecurityEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsSettingsEntity;
import com.brivitra.haiku.resources.flowsheets.FsNoteEntity;
import com.brivitra.haiku.resources.flowsheets.HeightWeightOverridesEntity;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.LdaIconType;
import com.brivitra.haiku.resources.flowsheets.LdaIdentifierEntity;
import com.brivitra.haiku.resources.flowsheets.LoadContext;
import com.brivitra.haiku.resources.flowsheets.PartialFlowsheetsEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.SparklineEntity;
import com.brivitra.haiku.resources.flowsheets.TemplateEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FlowsheetsSession implements Serializable, IRoverSession
{
    /** Where the wound note of the selected wound is. */
    public enum WoundNoteStatus
    {
        Closed,
        Generating,
        Open
    }

    private FlowsheetsSettingsEntity _fsSettings;
    private FlowsheetsSecurityEntity _fsSecurity;
    private HeightWeightOverridesEntity _htWtOverride;
    private FltIdentifier _selectedIdentifier;
    private FlowsheetsIdentifier _resourceIdentifier;
    private LoadContext _loadContext = LoadContext.Template;
    private FlowsheetsEntity _entity;
    private final LinkedHashMap<String, RowEntity> _rowDefs = new LinkedHashMap<>();
    /** Row definitions that differ for one column, by column key then row id. */
    private final HashMap<String, HashMap<String, RowEntity>> _columnRowDefs = new HashMap<>();
    private final ArrayList<String> _rowIDs = new ArrayList<>();
    private final HashSet<String> _addedRows = new HashSet<>();
    /** Until when the cascade choices of a row are kept, by row id. */
    private final HashMap<String, Date> _cascadingTimeouts = new HashMap<>();
    private List<FlowsheetGroupEntity> _groups = new ArrayList<>();
    private final ArrayList<ColumnEntity> _columns = new ArrayList<>();
    private HashMap<String, SparklineEntity> _sparklineData = new HashMap<>();
    private boolean _isSpeechSession;
    private boolean _menuNeverEnabled;
    private Boolean _directlyToAvatar = Boolean.FALSE;
    private PendingLda _pendingLda;
    private ArrayList<LdaIdentifierEntity> _ldas;
    private String _lastAddedLdaID;
    private AvatarType _avatarType;
    private AvatarViewMode _avatarViewMode = AvatarViewMode.Edit;
    private transient AvatarLoader _avatarDatabase;
    private int _keyboardHeight;
    private WoundNoteStatus _woundNoteStatus = WoundNoteStatus.Closed;
    private String _woundNoteHTML;
    private String _woundDetails;
    private FsNoteEntity _woundFsNoteEntity;
    private final FSImageDataLoader _imageDataLoader = new FSImageDataLoader();

    public FlowsheetsSession()
    {
    }

    /** A session on the same patient and settings, with its own template data. */
    public FlowsheetsSession(FlowsheetsSession other)
    {
        _fsSettings = other._fsSettings;
        _fsSecurity = other._fsSecurity;
        _selectedIdentifier = other._selectedIdentifier;
        _ldas = other._ldas;
        _avatarType = other._avatarType;
        _avatarViewMode = other._avatarViewMode;
        _avatarDatabase = other._avatarDatabase;
        _keyboardHeight = other._keyboardHeight;
    }

    /** A column's key: its instant in seconds and the patient contact it belongs to. */
    public static String generateColumnKey(Date instant, String dat)
    {
        return (instant.getTime() / 1000) + "-" + dat;
    }

    public FlowsheetsSettingsEntity getFsSettings()
    {
        return _fsSettings;
    }

    public void setFsSettings(FlowsheetsSettingsEntity fsSettings)
    {
        _fsSettings = fsSettings;
    }

    public FlowsheetsSecurityEntity getFsSecurity()
    {
        return _fsSecurity;
    }

    public void setFsSecurity(FlowsheetsSecurityEntity fsSecurity)
    {
        _fsSecurity = fsSecurity;
    }

    public FltIdentifier getSelectedIdentifier()
    {
        return _selectedIdentifier;
    }

    public void setSelectedIdentifier(FltIdentifier selectedIdentifier)
    {
        _selectedIdentifier = selectedIdentifier;
    }

    public FlowsheetsIdentifier getResourceIdentifier()
    {
        return _resourceIdentifier;
    }

    public void setResourceIdentifier(FlowsheetsIdentifier resourceIdentifier)
    {
        _resourceIdentifier = resourceIdentifier;
    }

    public LoadContext getLoadContext()
    {
        return _loadContext;
    }

    public void setIsFlowsheetTemplate()
    {
        _loadContext = LoadContext.Template;
    }

    public void setIsLdaAssessments()
    {
        _loadContext = LoadContext.LDA;
    }

    public void clearFlowsheetType()
    {
        _loadContext = LoadContext.Template;
        _pendingLda = null;
    }

    public boolean isLdaAssessments()
    {
        return _loadContext == LoadContext.LDA;
    }

    public boolean isLdaProperties()
    {
        return _loadContext == LoadContext.LDAProperties;
    }

    /** The properties of an LDA not filed yet: the selected identifier names no LDA. */
    public boolean isAddingNewLda()
    {
        return isLdaProperties() && (_selectedIdentifier == null || _selectedIdentifier.getLdaID() == null);
    }

    public PendingLda getPendingLda()
    {
        return _pendingLda;
    }

    /** The session documents the properties of this LDA. */
    public void setPendingLda(PendingLda pendingLda)
    {
        _pendingLda = pendingLda;
        _loadContext = LoadContext.LDAProperties;
    }

    public boolean isSpeechSession()
    {
        return _isSpeechSession;
    }

    public void setIsSpeechSession(boolean isSpeechSession)
    {
        _isSpeechSession = isSpeechSession;
    }

    public void setMenuNeverEnabled(boolean menuNeverEnabled)
    {
        _menuNeverEnabled = menuNeverEnabled;
    }

    public boolean isMenuNeverEnabled()
    {
        return _menuNeverEnabled;
    }

    /**
     * No caller opens a read-only workflow. The menu flag (the callers' isFullRecord) is not one: screens opened
     * without it still document, e.g. the lab link's FlowsheetFileTemplateFragment files the row it opens.
     */
    public boolean isReadOnlyWorkflow()
    {
        return false;
    }

    public Boolean getDirectlyToAvatar()
    {
        return _directlyToAvatar;
    }

    public void setDirectlyToAvatar(Boolean directlyToAvatar)
    {
        _directlyToAvatar = directlyToAvatar;
    }

    public FlowsheetsEntity getEntity()
    {
        return _entity;
    }

    /** The loaded flowsheet; its template's groups become the session's groups. */
    public void setEntity(FlowsheetsEntity entity)
    {
        _entity = entity;
        if (entity != null && entity.template != null)
            setGroups(entity.template.groups);
    }

    public void setHtWtOverride(HeightWeightOverridesEntity htWtOverride)
    {
        _htWtOverride = htWtOverride;
    }

    public TemplateEntity getTemplate()
    {
        return _entity == null ? null : _entity.template;
    }

    /** The patient's height and weight unit tables: those set, else the template rows' ones, if any. */
    public HeightWeightOverridesEntity getHtWtOverride()
    {
        if (_htWtOverride != null)
            return _htWtOverride;
        for (RowEntity row : _rowDefs.values())
            if (row.heightWeightOverrides != null)
                return row.heightWeightOverrides;
        return null;
    }

    // rows

    /** The rows of a load, in order; a row already there takes the new definition. */
    public void setRowDataAndApplyOverrides(List<FlowsheetsEntity.RowDataEntity> rowData)
    {
        if (rowData == null)
            return;
        for (FlowsheetsEntity.RowDataEntity data : rowData)
        {
            if (data.rowEntity == null || data.rowEntity.rowId == null)
                continue;
            _rowDefs.put(data.rowEntity.rowId, data.rowEntity);
            if (!_rowIDs.contains(data.rowEntity.rowId))
                _rowIDs.add(data.rowEntity.rowId);
        }
    }

    /** Row definitions that hold for one column only (a column of another contact or age). */
    public void setRowDataAndApplyOverridesForColumn(List<FlowsheetsEntity.RowDataEntity> rowData, ColumnEntity column, boolean addMissingRows)
    {
        if (rowData == null || column == null)
            return;
        HashMap<String, RowEntity> rows = _columnRowDefs.get(column.columnKey);
        if (rows == null)
        {
            rows = new HashMap<>();
            _columnRowDefs.put(column.columnKey, rows);
        }
        for (FlowsheetsEntity.RowDataEntity data : rowData)
        {
            if (data.rowEntity == null || data.rowEntity.rowId == null)
                continue;
            rows.put(data.rowEntity.rowId, data.rowEntity);
            if (!_rowDefs.containsKey(data.rowEntity.rowId))
            {
                _rowDefs.put(data.rowEntity.rowId, data.rowEntity);
                if (addMissingRows)
                    _rowIDs.add(data.rowEntity.rowId);
            }
        }
    }

    public RowEntity getRowDef(String rowID, String columnKey)
    {
        HashMap<String, RowEntity> rows = columnKey == null ? null : _columnRowDefs.get(columnKey);
        if (rows != null && rows.containsKey(rowID))
            return rows.get(rowID);
        return _rowDefs.get(rowID);
    }

    public RowEntity getRowDef(String rowID, ColumnEntity column)
    {
        return getRowDef(rowID, column == null ? null : column.columnKey);
    }

    public ArrayList<String> getRowIDs()
    {
        return _rowIDs;
    }

    /** Rows a row search added, shown after the template's (those in no group of the template in the "other" group). */
    public void appendAddedRows(List<String> rowIDs)
    {
        for (String rowID : rowIDs)
        {
            _addedRows.add(rowID);
            if (!_rowIDs.contains(rowID))
                _rowIDs.add(rowID);
            if (!isRowInGroup(rowID))
                getOtherGroup().rows.add(rowID);
        }
    }

    private boolean isRowInGroup(String rowID)
    {
        for (FlowsheetGroupEntity group : _groups)
            if (group.rows.contains(rowID))
                return true;
        return false;
    }

    /** The group of the rows in no group of the template, last, made when first needed. */
    private FlowsheetGroupEntity getOtherGroup()
    {
        for (FlowsheetGroupEntity group : _groups)
            if (FlowsheetGroupEntity.OTHER_GROUP.equals(group.groupID))
                return group;
        FlowsheetGroupEntity other = FlowsheetGroupEntity.createDefaultGroup(null);
        _groups.add(other);
        return other;
    }

    public boolean rowWasAdded(String rowID)
    {
        return _addedRows.contains(rowID);
    }

    /** Keeps the row's cascade choices until the given time. */
    public void addCascadingTimeout(String rowID, Date timeout)
    {
        _cascadingTimeouts.put(rowID, timeout);
    }

    /** The row's cascade choices are still kept. */
    public boolean rowHasCascadingTimeout(String rowID)
    {
        Date timeout = _cascadingTimeouts.get(rowID);
        return timeout != null && timeout.after(new Date());
    }

    public List<FlowsheetGroupEntity> getGroups()
    {
        return _groups;
    }

    public void setGroups(List<FlowsheetGroupEntity> groups)
    {
        _groups = groups == null ? new ArrayList<FlowsheetGroupEntity>() : groups;
    }

    public HashMap<String, SparklineEntity> getSparklineData()
    {
        return _sparklineData;
    }

    // columns

    public List<ColumnEntity> getColumns()
    {
        return _columns;
    }

    public boolean hasColumns()
    {
        return !_columns.isEmpty();
    }

    /** The columns in time order, replacing those there; the loaded flowsheet holds the same list (a save files from it), so the given ones are copied before it is cleared. */
    public void setColumns(List<ColumnEntity> columns)
    {
        List<ColumnEntity> given = columns == null ? new ArrayList<ColumnEntity>() : new ArrayList<>(columns);
        _columns.clear();
        _columns.addAll(given);
        sortColumns();
        if (_entity != null)
            _entity.columns = _columns;
    }

    public ColumnEntity getColumn(String columnKey)
    {
        if (columnKey == null)
            return null;
        for (ColumnEntity column : _columns)
            if (columnKey.equals(column.columnKey))
                return column;
        return null;
    }

    public boolean doesColumnExist(String columnKey)
    {
        return getColumn(columnKey) != null;
    }

    public boolean doesColumnExist(Date instant)
    {
        return getColumnFromAnyEncounter(instant) != null;
    }

    /** The column at the instant, whatever contact it belongs to. */
    public ColumnEntity getColumnFromAnyEncounter(Date instant)
    {
        for (ColumnEntity column : _columns)
            if (column.date != null && column.date.equals(instant))
                return column;
        return null;
    }

    /** A new, empty column the user documents in. */
    public ColumnEntity addNewColumn(Date instant, String dat, String patientId)
    {
        ColumnEntity column = new ColumnEntity();
        column.columnKey = generateColumnKey(instant, dat);
        column.date = instant;
        column.patientDat = dat;
        column.patientId = patientId;
        column.itemEntities = new ArrayList<>();
        column.isLoaded = true;
        _columns.add(column);
        sortColumns();
        return column;
    }

    /** A column loaded on its own, with the row definitions it was loaded with. */
    public void addColumnToSession(ColumnEntity column, List<FlowsheetsEntity.RowDataEntity> rowData)
    {
        ColumnEntity existing = getColumn(column.columnKey);
        if (existing != null)
            _columns.remove(existing);
        _columns.add(column);
        sortColumns();
        setRowDataAndApplyOverridesForColumn(rowData, column, true);
    }

    /** Merges the rows and columns of a partial load; an unsaved column at a loaded column's time keeps its values and takes the loaded items of the rows it lacks; gives the ids of the load's rows. */
    public List<String> mergePartialFlowsheets(PartialFlowsheetsEntity partial)
    {
        List<String> rowIDs = new ArrayList<>();
        setRowDataAndApplyOverrides(partial.rowData);
        for (ColumnEntity column : partial.columns)
        {
            ColumnEntity unsaved = getColumnFromAnyEncounter(column.date);
            if (unsaved == null || !unsaved.isDirty)
            {
                addColumnToSession(column, partial.rowData);
                continue;
            }
            if (column.itemEntities != null)
                for (ItemEntity item : column.itemEntities)
                    if (ColumnEntity.itemWithRowID(unsaved, item.key) == null)
                        unsaved.itemEntities.add(item);
            setRowDataAndApplyOverridesForColumn(partial.rowData, unsaved, true);
        }
        for (FlowsheetsEntity.RowDataEntity data : partial.rowData)
            if (data.rowEntity != null)
                rowIDs.add(data.rowEntity.rowId);
        return rowIDs;
    }

    public List<ColumnEntity> getUnsavedColumns()
    {
        List<ColumnEntity> unsaved = new ArrayList<>();
        for (ColumnEntity column : _columns)
            if (column.isDirty)
                unsaved.add(column);
        return unsaved;
    }

    public boolean hasUnsavedData()
    {
        return !getUnsavedColumns().isEmpty();
    }

    /** Drops the column with this key, saved or not (before a reloaded copy is added). */
    public void removeColumn(String columnKey)
    {
        ColumnEntity column = getColumn(columnKey);
        if (column != null)
            _columns.remove(column);
    }

    /** Drops the given columns' unsaved work (a file that failed or was cancelled). */
    public void removeUnsavedColumns(List<String> columnKeys)
    {
        if (columnKeys == null)
            return;
        for (String key : columnKeys)
        {
            ColumnEntity column = getColumn(key);
            if (column != null && column.isDirty)
                _columns.remove(column);
        }
    }

    /** A column may be added between the earliest and latest valid times only. */
    public boolean isColumnWithinLoadRange(Date instant)
    {
        if (_fsSettings == null || instant == null)
            return true;
        return (_fsSettings.startTimeLine == null || !instant.before(_fsSettings.startTimeLine))
                && (_fsSettings.endTimeLine == null || !instant.after(_fsSettings.endTimeLine));
    }

    /** No column before the patient's admission. */
    public Date getEarliestValidColumnTime(Patient patient)
    {
        return patient.getAdmissionInstant();
    }

    /** No column in the future when the settings forbid it. */
    public Date getLatestValidColumnTime()
    {
        if (_fsSettings != null && _fsSettings.disableFutureColumnCreation)
            return new Date();
        return _fsSettings == null ? null : _fsSettings.endTimeLine;
    }

    /** Each row's latest documented item over all columns. */
    public Map<String, ItemEntity> getLastItems()
    {
        Map<String, ItemEntity> last = new HashMap<>();
        for (ColumnEntity column : _columns)
        {
            if (column.itemEntities == null)
                continue;
            for (ItemEntity item : column.itemEntities)
                if (item.key != null && (item.value != null && !item.value.isEmpty()))
                    last.put(item.key, item);
        }
        return last;
    }

    private void sortColumns()
    {
        Collections.sort(_columns, new Comparator<ColumnEntity>()
        {
            @Override
            public int compare(ColumnEntity a, ColumnEntity b)
            {
                if (a.date == null || b.date == null)
                    return a.date == null ? (b.date == null ? 0 : -1) : 1;
                return a.date.compareTo(b.date);
            }
        });
    }

    /** Forgets the template, its rows and its columns (a new template is opened). */
    public void clearAllTemplateData()
    {
        clearTransientTemplateData();
        _entity = null;
        _columns.clear();
        _groups = new ArrayList<>();
        _htWtOverride = null;
    }

    /** Forgets what a load gives again: rows, added rows and sparklines. */
    public void clearTransientTemplateData()
    {
        _rowDefs.clear();
        _columnRowDefs.clear();
        _rowIDs.clear();
        _addedRows.clear();
        _sparklineData = new HashMap<>();
    }

    public int getKeyboardHeight()
    {
        return _keyboardHeight;
    }

    public void setKeyboardHeight(int keyboardHeight)
    {
        _keyboardHeight = keyboardHeight;
    }

    // LDAs and the avatar

    public ArrayList<LdaIdentifierEntity> getLDAs()
    {
        return _ldas;
    }

    public void setLDAs(ArrayList<LdaIdentifierEntity> ldas)
    {
        _ldas = ldas;
    }

    public String getLastAddedLdaID()
    {
        return _lastAddedLdaID;
    }

    public void setLastAddedLdaID(String lastAddedLdaID)
    {
        _lastAddedLdaID = lastAddedLdaID;
    }

    public AvatarType getAvatarType()
    {
        return _avatarType;
    }

    public void setAvatarType(AvatarType avatarType)
    {
        _avatarType = avatarType;
    }

    public AvatarViewMode getAvatarViewMode()
    {
        return _avatarViewMode;
    }

    public void setAvatarViewMode(AvatarViewMode avatarViewMode)
    {
        _avatarViewMode = avatarViewMode;
    }

    public AvatarLoader getAvatarDatabase()
    {
        return _avatarDatabase;
    }

    public void setAvatarDatabase(AvatarLoader avatarDatabase)
    {
        _avatarDatabase = avatarDatabase;
    }

    /** The selected LDA is a wound. */
    public boolean isWoundSelected()
    {
        if (_selectedIdentifier == null || _selectedIdentifier.getLdaID() == null || _ldas == null)
            return false;
        for (LdaIdentifierEntity lda : _ldas)
            if (_selectedIdentifier.getLdaID().equals(lda.ldaID))
                return lda.iconType == LdaIconType.Wound || lda.iconType == LdaIconType.WoundWithTherapy;
        return false;
    }

    /** The wound photos of the session's columns. */
    public FSImageDataLoader getImageDataLoader()
    {
        return _imageDataLoader;
    }

    // the wound note

    public void setWoundNoteStatus(WoundNoteStatus woundNoteStatus)
    {
        _woundNoteStatus = woundNoteStatus;
    }

    public boolean isWoundNoteOpen()
    {
        return _woundNoteStatus == WoundNoteStatus.Open;
    }

    public boolean isWoundNoteOpenOrProcessing()
    {
        return _woundNoteStatus != WoundNoteStatus.Closed;
    }

    /** The user may leave unless a wound note is being written. */
    public boolean allowNavigation()
    {
        return !isWoundNoteOpenOrProcessing();
    }

    /** Closes the note; an older server keeps no note entity between notes. */
    public void clearWoundNote(boolean isLegacy)
    {
        _woundNoteStatus = WoundNoteStatus.Closed;
        _woundNoteHTML = null;
        _woundDetails = null;
        if (isLegacy)
            _woundFsNoteEntity = null;
    }

    public String getWoundNoteHTML()
    {
        return _woundNoteHTML;
    }

    public void setWoundNoteHTML(String woundNoteHTML)
    {
        _woundNoteHTML = woundNoteHTML;
    }

    public String getWoundDetails()
    {
        return _woundDetails;
    }

    public void setWoundDetails(String woundDetails)
    {
        _woundDetails = woundDetails;
    }

    public FsNoteEntity getWoundFsNoteEntity()
    {
        return _woundFsNoteEntity;
    }

    public void setWoundFsNoteEntity(FsNoteEntity woundFsNoteEntity)
    {
        _woundFsNoteEntity = woundFsNoteEntity;
    }

    /** Columns documented but not filed keep the patient open until the nurse agrees to drop them. */
    @Override
    public HandleCloseResult handleClose(Context context)
    {
        if (!hasUnsavedData())
            return null;
        HandleCloseResult result = new HandleCloseResult();
        result.canClose = false;
        result.title = context.getString(AppStrings.unsaved_changes_title);
        result.message = context.getString(AppStrings.unsaved_changes_message);
        result.positiveButtonTitle = context.getString(AppStrings.proceed);
        result.negativeButtonTitle = context.getString(AppStrings.go_back);
        return result;
    }

    @Override
    public void close()
    {
        // Unfiled columns are dropped with the session; a save already sent still reports to its owner.
    }

    /** A loaded column joins the session (replacing the one with its key). */
    public void addColumn(ColumnEntity column)
    {
        ColumnEntity existing = getColumn(column.columnKey);
        if (existing != null)
            _columns.remove(existing);
        _columns.add(column);
        sortColumns();
    }

    /** Marks (or unmarks) every changed value of the session as pended. */
    public void setAllDirtyDataToPended(boolean pended)
    {
        for (ColumnEntity column : _columns)
            if (column.itemEntities != null)
                for (ItemEntity item : column.itemEntities)
                    if (item != null && item.isDirty)
                        item.wasPended = pended;
    }
}
