/*
 * Static helpers that decide whether flowsheet cells can be edited or filed, change pended and
 * dirty flags on a session's column items, and turn stored row values into display text.
 * isColumnEditBlocked is the central check: canFilePended, setColumnDirty, isRowEditBlocked and
 * isGroupEditBlocked all route through it, so changing its rules changes filing, dirty marking and
 * group locking together. Display formatting goes through formatValueWithFormat, which picks a
 * unit format via getUnitFormat and, for patient height and weight, an age-based override table.
 * Most methods mutate ColumnEntity and ItemEntity fields in place, and no state is kept between
 * calls.
 */
package com.brivitra.clinical.flowsheets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.brivitra.clinical.flowsheets.dataentry.DataEntryFragment;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.clinical.model.flowsheets.Item;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.DateUtils2;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.text.DeviceTypes;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.communication.model.AccessibilityFeature;
import com.brivitra.haiku.resources.flowsheets.Action;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import com.brivitra.haiku.resources.flowsheets.CosignInformationEntity;
import com.brivitra.haiku.resources.flowsheets.CosignRequirement;
import com.brivitra.haiku.resources.flowsheets.CustomListItemEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetGroupEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsSettingsEntity;
import com.brivitra.haiku.resources.flowsheets.HeightWeightOverridesEntity;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.OverrideTableRowEntity;
import com.brivitra.haiku.resources.flowsheets.PatientReportedStatus;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.RowType;
import com.brivitra.haiku.resources.flowsheets.SuggestedLdaPropertyEntity;
import com.brivitra.haiku.resources.flowsheets.TemplateEntity;
import com.brivitra.haiku.resources.flowsheets.UnitFormat;
import com.brivitra.haiku.resources.flowsheets.ValueType;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.EpochDateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import core.ui.locale.settings.LanguageManager;
import app.core.graphics.ColorUtils;

import lib.common.speech.SpeechVendor;

public class FlowsheetUtils {
    /**
     * Speech engines the flowsheet speech screen works with; the helper is created for these and
     * speech entry is offered only when the device's engine is one of them.
     */
    public static final Set<SpeechVendor> SPEECH_PROVIDERS = EnumSet.of(SpeechVendor.Nuance, SpeechVendor.MModal);


    /** Determines whether an item in the given column can't be edited.
     *
     * @param itemEntity The item, may be null
     * @param rowEntity The row definition of the item
     * @param context The context
     * @param fsSession The flowsheet session the item belongs to
     * @param columnKey The column key for that item
     * @return true if editing is blocked
     */
    public static boolean isColumnEditBlocked(ItemEntity itemEntity, RowEntity rowEntity, Context context, FlowsheetsSession fsSession, String columnKey, boolean rowIsReadOnly) {

        // The checks below run in a fixed order and the first one that applies returns true.
        // columnKey must name a column in the session, and context must be both a PatientContext
        // and a HaikuActivity, or the lookup and casts fail.
        ColumnEntity col = fsSession.getColumn(columnKey);
        Patient patient = ((PatientContext)context).getPatient();
        Encounter encounter = ((PatientContext)context).getEncounter();

        // A read-only column blocks editing except in LDA property sessions, which also skip the
        // patient DAT check below.
        if(col.readOnly && !fsSession.isLdaProperties())
            return true;

        EpicSettings epicSettings = ((HaikuActivity)context).getEpicSettings();

        // Future column lock
        ServerInfo info = epicSettings.getServerInfo();
        Date now = new Date();
        // tomorrow is now plus one calendar day. For example, at 10:00 a column dated 09:00 the
        // next day passes the later check, while one at 11:00 the next day does not.
        Date tomorrow = com.brivitra.util.DateUtils2.addField(now, Calendar.DATE, 1);
        if (info.versionIsAtLeast("8.4")){
            if (fsSession.getFsSettings().disableFutureColumnCreation) {
                // With future column creation disabled on servers reporting at least 8.4, a column
                // after now stays open only for an existing item that has a value or comment or is
                // flagged as edited. An absent item, or an empty and unedited one, is blocked.
                if (col.date.after(now)) {
                    if (itemEntity != null) {
                        if (!hasValueOrComment(itemEntity) && !itemEntity.isEdited){
                            return true;
                        }
                    } else {
                        return true;
                    }
                }
            }
        }
        // Regardless of the setting above, any column more than one day ahead returns true here.
        if (col.date.after(tomorrow)){
            return true;
        }

        if (isReadOnlyContext(encounter, epicSettings, fsSession))
        {
            return true;
        }

        // The column's patient DAT must match the encounter's DAT unless this is an LDA property
        // session.
        if (!TextUtils.equals(col.patientDat, encounter.getDAT()) && !fsSession.isLdaProperties())
        {
            return true;
        }

        // When the patient has an admission instant, columns earlier than the session's earliest
        // valid column time are blocked. Without one, this check is skipped.
        if(patient.getAdmissionInstant() != null)
        {
            Date validDate = fsSession.getEarliestValidColumnTime(patient);

            if(col.date.before(validDate))
            {
                return true;
            }
        }

        String inpDAT = RowEntity.getInpDAT(rowEntity);

        // A row tied to an inpatient DAT can be edited only from that encounter, except in LDA
        // property or assessment sessions. An empty inpDAT imposes no restriction.
        if(!fsSession.isLdaProperties() && !fsSession.isLdaAssessments() && inpDAT.length() > 0 && !encounter.getDAT().equals(inpDAT))
        {
            return true;
        }

        // a missing row definition or a read-only row locks the item,
        // except for custom formula rows when the flag allows them
        if (rowEntity == null || (RowEntity.isReadOnly(rowEntity) && (rowEntity.rowType != RowType.CustomFormula || !rowIsReadOnly))) {
            // For example, a read-only CustomFormula row with rowIsReadOnly true falls through to
            // the item checks. The same row with false, or any other read-only row type, returns
            // here.
            return true;
        } else if (itemEntity != null)
        {
            // items recorded and taken by other users are locked when
            // editing by others is disallowed

            if (fsSession.getFsSecurity().disallowEditing)
            {
                // Either the recording user or the taken-by user may still edit. Only an item
                // whose two IDs both differ from the signed-in user is locked.
                if (!TextUtils.equals(itemEntity.userRecordedId, epicSettings.getUserID()) && !TextUtils.equals(itemEntity.userTakenBy, epicSettings.getUserID()))
                {
                    return true;
                }
            }

            // Items carrying a Flag action are locked whoever recorded them.
            if (itemEntity.ccaAction == Action.Flag)
            {
                return true;
            }
        }

        // A null item on an editable row passes every remaining check.
        return false;
    }

    public static boolean isSpecialTemplate(TemplateEntity t)
    {
        // Null-safe: a null template or fltID gives false, and only an exact string match on fltID
        // counts.
        return t != null && t.fltID != null && t.fltID.equals("91");
    }

    private static boolean canFilePended(ItemEntity item, String rowId, FlowsheetsSession fsession, Context context, String columnKey)
    {
        // Filing a pended item requires four things. The cell must be editable, with the row's
        // canFilePendedCalculations result passed as the custom-formula flag. The item must not
        // require a cosign. It must not be an unvalidated patient-reported value. And the session
        // settings must not force pending.
        RowEntity row = fsession.getRowDef(rowId, fsession.getColumn(columnKey));
        return !FlowsheetUtils.isColumnEditBlocked(item, row, context, fsession, columnKey, RowEntity.canFilePendedCalculations(row)) &&
                item.cosignRequirement != CosignRequirement.Required &&
                item.patientReportedStatus != PatientReportedStatus.ByPatientUnvalidated &&
                !fsession.getFsSettings().forcePend;
    }

    public static boolean canFilePendedByUser(ItemEntity item, String rowId, String columnKey, String userId, FlowsheetsSession fsession, Context context)
    {
        // && short-circuits, so canFilePended runs only for items the given user pended.
        return isPendedByUser(item, userId) && canFilePended(item, rowId, fsession, context, columnKey);
    }

    private static boolean isPendedByUser(ItemEntity item, final String userID)
    {
        // Matches on the recording user only, not on the taken-by user as the edit check does.
        return Item.wasPended(item) && TextUtils.equals(item.userRecordedId, userID);
    }

    public static void fileColumn(FlowsheetsSession fsSession, String key, Context context, FlowsheetsEntity.SaveAction saveAction)
    {
        if(fsSession == null)
        {
            throw new IllegalArgumentException("fsSession must not be null");
        }
        // A missing or not-yet-loaded column is rejected with IllegalArgumentException. A loaded
        // column with a null item list returns without change.
        ColumnEntity col = fsSession.getColumn(key);
        if(col != null && col.isLoaded)
        {
            List<ItemEntity> items = col.itemEntities;

            if (items == null) {
                return;
            }
            for(ItemEntity item : items) {
                if(item == null){
                    continue;
                }
                // Only a FileColumn save unpends items, and only those that canFilePended allows;
                // they are then flagged dirty and edited like user changes.
                if(saveAction == FlowsheetsEntity.SaveAction.FileColumn && Item.wasPended(item) && canFilePended(item, item.key, fsSession, context, key)) {
                    Item.setPendedStatus(item, false);
                    item.isDirty = true;
                    item.isEdited = true;
                }
                // Runs after the unpend step. Because forcePend also makes canFilePended false,
                // under forcePend nothing is unpended and every dirty item, including ones dirtied
                // elsewhere, is re-marked pended.
                if(item.isDirty && fsSession.getFsSettings().forcePend) {
                    Item.setPendedStatus(item, true);
                }
            }
        }
        else
        {
            throw new IllegalArgumentException("invalid columnKey provided");
        }
    }

    public static void setColumnDirty(ColumnEntity columnEntity, Context context, FlowsheetsSession fsSession, boolean dirty)
    {
        if(columnEntity == null)
        {
            return;
        }

        // The column flag is set as given, but marking dirty reaches only items whose cells are
        // editable, so a dirty column can hold clean items. Clearing resets every item.
        columnEntity.isDirty = dirty;
        for(ItemEntity item : columnEntity.itemEntities)
        {
            if(dirty)
            {
                RowEntity rowDef = fsSession.getRowDef(item.key, columnEntity);
                // The custom-formula flag comes from the row, so formula rows that can file pended
                // calculations can be dirtied even when read-only.
                boolean canFilePendedCalculations = RowEntity.canFilePendedCalculations(rowDef);
                if (!isColumnEditBlocked(item, rowDef, context, fsSession, columnEntity.columnKey, canFilePendedCalculations)) {
                    item.isDirty = true;
                }
            }
            else
            {
                item.isDirty = false;
            }
        }
    }

    // replace the name of the "other" group with a localized string
    public static void localizeOtherGroupNames(Context c, List<FlowsheetGroupEntity> groups) {
        // Changes displayName in place on the passed entities; each groupID must be non-null.
        for(FlowsheetGroupEntity g : groups) {
            if(g.groupID.equals(FlowsheetGroupEntity.OTHER_GROUP)) {
                g.displayName = c.getResources().getString(FlowsheetsStrings.flovisionUngroupedDisplayName);
            }
        }
    }

    public static boolean isDataRequirementUnmet(String rowID, ColumnEntity column, Map<String, DataRequirement> requirements) {
        ItemEntity item = ColumnEntity.itemWithRowID(column, rowID);
        // True only when a requirement exists for the row and there is no column, no item list, no
        // item, or an item with neither value nor comment. A value or a comment alone satisfies
        // the requirement.
        return (requirements.containsKey(rowID)) && ((column == null || column.itemEntities == null || item == null || (TextUtils.isEmpty(item.value) && TextUtils.isEmpty(item.comment))));
    }

    public static boolean isSpeechInputAvailable(EpicSettings settings, LanguageManager languageManager, DateFormatter df) {
        boolean device = DeviceTypes.supportsSpeech();
        boolean version = settings.getServerInfo().versionIsAtLeast("8.4");
        boolean stefEnabled = settings.getAccessibility(AccessibilityFeature.RoverFlowsheetsSTEF) == AccessLevel.Enabled;
        // The language manager's speech provider must be in the speech activity's supported set.
        boolean speechOPSupported = SPEECH_PROVIDERS.contains(languageManager.getSpeechProvider());
        boolean sttLanguage = false;

        // Only en-US and en-GB qualify; compareTo == 0 is plain string equality here. Any other
        // language, or another English country, leaves sttLanguage false.
        if (languageManager.getLocale().getLanguage().compareTo("en") == 0 && languageManager.getLocale().getCountry().compareTo("US") == 0)
        {
            sttLanguage = true;
        }

        // we want to test against British English, and also exclude Canadian English (en-CA)
        if (languageManager.getLocale().getLanguage().compareTo("en") == 0 && languageManager.getLocale().getCountry().compareTo("GB") == 0)
        {
            sttLanguage = true;
        }

        // All five conditions must hold for speech input to be offered.
        boolean isValidAvailable = device && version && stefEnabled && speechOPSupported && sttLanguage;
        return isValidAvailable;
    }

    // appends suggested LDA property values to the column, creating items where needed
    public static void applySuggestedLdaProperties(List<SuggestedLdaPropertyEntity> properties, FlowsheetsSession fsSession, ColumnEntity column, EpicSettings settings, DateFormatter formatter, Context context)
    {
        for (SuggestedLdaPropertyEntity property : properties)
        {
            RowEntity rowDef = fsSession.getRowDef(property.rowID, column);
            // Properties whose row has no definition for this column are skipped.
            if (rowDef != null)
            {
                ItemEntity item = ColumnEntity.itemWithRowID(column, rowDef.rowId);
                String value = property.value;
                if (item == null)
                {
                    item = Item.createNewItemEntity(rowDef, settings);
                    // A new item gets default values based on the column's date before the
                    // suggested value is applied.
                    Item.setDefaultValuesUsingInstantTaken(item, column.date, settings);
                }
                else
                {
                    // Existing values get the suggestion appended after ';' with no space, so 'A'
                    // plus 'B' gives 'A;B'. An empty existing value yields just 'B'.
                    String separator = TextUtils.isEmpty(item.value) ? "" : ";";
                    value = item.value + separator + value;
                }
                // The combined value is handed to DataEntryFragment.createOrUpdateItem together with
                // the column's item list and the new or existing item.
                DataEntryFragment.createOrUpdateItem(item, column.itemEntities, rowDef, column, value, "", false, false, fsSession, context, formatter, false, settings, true);
            }
        }
    }

    public static boolean hasFileablePendedItems(String columnKey, FlowsheetsSession fsSession, Context context)
    {
        // Uses the same test as the unpend step in fileColumn and stops at the first match. A
        // missing or unloaded column, or an empty item list, gives false.
        ColumnEntity col = fsSession.getColumn(columnKey);
        if (col != null && col.isLoaded)
        {
            List<ItemEntity> items = col.itemEntities;
            if (items != null && !items.isEmpty())
            {
                for (ItemEntity item : col.itemEntities)
                {
                    if (Item.wasPended(item) && canFilePended(item, item.key, fsSession, context, columnKey))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static List<String> getColumnKeys(final Collection<ColumnEntity> c) {
        // Keys come back in the collection's iteration order, and duplicates are kept.
        final List<String> keys = new ArrayList<>();
        for (ColumnEntity column: c) {
            keys.add(column.columnKey);
        }
        return keys;
    }

    public static List<String> getColumnKeysOf(final ColumnEntity... columns) {
        return getColumnKeys(Arrays.asList(columns));
    }

    public static List<String> getDirtyColumnKeys(final Collection<ColumnEntity> columns) {
        final List<String> keys = new ArrayList<>();
        for (ColumnEntity column: columns) {
            // Unloaded columns are skipped even when flagged dirty.
            if (column.isLoaded && column.isDirty) {
                keys.add(column.columnKey);
            }
        }
        return keys;
    }

    private static boolean hasValueOrComment(ItemEntity item) {
        return !TextUtils.isEmpty(item.value) || !TextUtils.isEmpty(item.comment);
    }

    public static String extractMiddleLine(String value) {
        // Only input with exactly three lines returns a value, so 'a\nb\nc' gives 'b'. Because
        // String.split drops trailing empty strings, 'a\nb\n' yields two parts and returns ''.
        String[] splitValue = value.split("\n");
        if (splitValue.length == 3) {
            return splitValue[1];
        } else {
            return "";
        }
    }

    public static ColumnEntity findColumnByKey(String key, Collection<ColumnEntity> collection) {
        // Returns the first column whose key equals the given key. It returns null when nothing
        // matches or the collection is null.
        ColumnEntity result = null;
        if (collection != null) {
            for(ColumnEntity column : collection) {
                if (column.columnKey.equals(key)) {
                    result = column;
                    break;
                }
            }
        }
        return result;

    }

    public static ArrayList<CosignInformationEntity> copyCosignList(List<CosignInformationEntity> cosignList)
    {
        // copy the list so we don't write over the top of the original
        if (cosignList != null){
            // ArrayList's copy constructor is shallow: the list is new, but the
            // CosignInformationEntity objects are shared. A null input gives an empty, modifiable
            // list.
            return new ArrayList<>(cosignList);
        } else {
            return new ArrayList<>();
        }
    }

    public static String mapCustomListDisplayNames(String value, List<CustomListItemEntity> listItems) {
        // Each ';'-separated part maps to the display name of the first list item with the same
        // root value, and unknown parts pass through. For example, '1;x' with root '1' named 'Yes'
        // gives 'Yes; x', since parts are rejoined with '; '.
        String[] temp = value.split(";");
        List<String> result = new ArrayList(0);
        for (String part: temp) {
            boolean isKnownRootValue = false;
            for (CustomListItemEntity listItem: listItems) {
                if (TextUtils.equals(listItem.rootValue,part)) {
                    isKnownRootValue = true;
                    result.add(listItem.rowDisplayName);
                    break;
                }
            }
            if (!isKnownRootValue) {
                result.add(part);
            }
        }
        // Returns '' when the split produced no parts.
        if (!result.isEmpty()) {
            return TextUtils.join("; ", result);
        } else {
            return "";
        }
    }

    public static String formatValueForDisplay(final FlowsheetsSession session, final FlowsheetsSettingsEntity settings, RowEntity row, String value, Date date, Context context, DateFormatter formatter, boolean appendUnit)
    {
        // Passes a null override, so the unit format is worked out from settings, date and row.
        return formatValueWithFormat(session, settings, row, value, date, context, formatter, appendUnit, null);
    }

    public static String formatValueWithFormat(final FlowsheetsSession session, final FlowsheetsSettingsEntity settings, RowEntity row, String value, Date date, Context context, DateFormatter formatter, boolean appendUnit, UnitFormat unitFormatOverride)
    {
        // Empty values and a missing row definition both yield '' before any type-specific
        // handling.
        if(TextUtils.isEmpty(value)) {
            return "";
        }

        if (row == null) {
            return "";
        }

        UnitFormat format = null;
        ValueType displayType = row.valueType;
        List<CustomListItemEntity> listItems = row.listItems;

        switch(displayType)
        {
            case PatientWeight:
            case PatientHeight:
            case Numeric:
            case Weight:
            case Height:
            case Temperature:

                // An explicit override wins. Otherwise getUnitFormat chooses, which for patient
                // height and weight may use an age-based override table.
                format = unitFormatOverride != null ? unitFormatOverride :
                        getUnitFormat(settings, date, displayType, session, row);
                int precision = FlowsheetValueFormatter.getPrecision(format, displayType);
                // A negative precision falls back to the row's decimalPlaces.
                if (precision < 0) {
                    precision = row.decimalPlaces;
                }

                double doubleValue;

                try
                {
                    doubleValue = EpochDateUtils.parseDecimal(value);
                }
                catch(ParseException e)
                {
                    // An unparseable number returns a localized error string instead of the raw
                    // value.
                    return context.getString(FlowsheetsStrings.invalidNumericValue);
                }

                value = FlowsheetValueFormatter.formatValue(doubleValue, format, precision, displayType, formatter, context);

                if(appendUnit)
                {
                    // The unit is appended only after numeric formatting, using the row's unit.
                    value = FlowsheetValueFormatter.formatDisplay(format, value, displayType, row.unit, formatter, context);
                }

                break;
            case Date:
                Date d = DateUtils2.parseDate(value);
                value = formatter.formatDate(d, "M/d/yy", null);
                break;
            case Time:
                // Time values are integer seconds added to a fixed base date and shown as HHmm, so
                // '5400' gives 0130. A non-integer string throws NumberFormatException.
                GregorianCalendar cal = new GregorianCalendar(2001, 1, 1);
                cal.add(Calendar.SECOND, Integer.parseInt(value));
                value = formatter.formatTime(cal.getTime(), "HHmm", null);
                break;
            case Category:
                // The first list item whose root value equals the whole value wins. With no match,
                // the raw value is kept.
                for (CustomListItemEntity listItem: listItems) {
                    if (TextUtils.equals(listItem.rootValue,value)) {
                        value = listItem.rowDisplayName;
                        break;
                    }
                }
                break;
            case CustomList:
                value = mapCustomListDisplayNames(value, listItems);
                break;
            case BloodPressure:
                // A value already containing '/' is left as is. Otherwise it is formatted as a
                // number using the English blood pressure precision.
                if (!value.contains("/"))
                {
                    value = FlowsheetValueFormatter.formatParsed(value, formatter, FlowsheetValueFormatter.getPrecision(UnitFormat.English, ValueType.BloodPressure));
                }
                break;
            case MARAction:
                value = extractMiddleLine(value);
                break;
        }

        // Types with no case above, and Category values with no match, come back unchanged.
        return value;
    }

    public static String formatValueForRow(FlowsheetsSession session, RowEntity row, String value, Date date, Context context, DateFormatter formatter)
    {
        // Uses the session's own settings and always appends the unit.
        return formatValueWithFormat(session, session.getFsSettings(), row, value, date, context, formatter, true, null);
    }

    public static String formatValueWithoutSession(FlowsheetsSettingsEntity settings, RowEntity row, String value, Date date, Context context, DateFormatter formatter)
    {
        // With no session, patient height and weight overrides can come only from the row's
        // heightWeightOverrides.
        return formatValueForDisplay(null, settings, row, value, date, context, formatter, true);
    }

    public static String stripSuffixAfterHyphen(String key){
        // Null or empty keys come back unchanged. Otherwise everything from the first hyphen on is
        // cut, so '123-2' gives '123' and '-4' gives ''.
        if(TextUtils.isEmpty(key)) {
            return key;
        }

        int index = key.indexOf("-");

        if (index < 0) {
            return key;
        }

        return key.substring(0,index);
    }

    public static <T> T getValueOrBaseKey(HashMap<String, T> map, String key) {
        T value;
        // The exact key wins when present, even if it maps to null. Otherwise the lookup retries
        // with the part before the first hyphen, so '123-2' falls back to '123'. If neither is
        // found, the result is null.
        if (!map.containsKey(key)) {
            String baseKey = stripSuffixAfterHyphen(key);
            value = map.get(baseKey);
        } else {
            value = map.get(key);
        }
        return value;
    }

    private static OverrideTableRowEntity findHeightWeightOverride(Date date, ValueType valueType, FlowsheetsSession session, RowEntity row)
    {
        HeightWeightOverridesEntity htWtOverrides = null;
        // Session overrides take precedence. The row's table is used when the session or its
        // overrides are null, and with neither available there is nothing to look up.
        if (session != null && session.getHtWtOverride() != null)
        {
            htWtOverrides = session.getHtWtOverride();
        }
        else if(row != null){
            htWtOverrides = row.heightWeightOverrides;
        }
        else {
            return null;
        }

        // Only patient height and weight with a known birth instant are eligible.
        if(htWtOverrides == null || htWtOverrides.birthInstant == null || (valueType != ValueType.PatientHeight && valueType != ValueType.PatientWeight))
        {
            return null;
        }

        // Age is counted in whole days, truncated toward zero at 86,400,000 ms per day, so 10.9
        // days after birth counts as day 10.
        long ageDays = (date.getTime() - htWtOverrides.birthInstant.getTime()) / (1000 * 60 * 60 * 24);

        if(ageDays < 0)
        {
            return null;
        }

        List<OverrideTableRowEntity> overrideRows;

        if(valueType == ValueType.PatientHeight)
        {
            overrideRows = htWtOverrides.heightTable;
        }
        else
        {
           overrideRows = htWtOverrides.weightTable;
        }

        if(overrideRows != null)
        {
            for(OverrideTableRowEntity override : overrideRows)
            {
                // Age ranges are inclusive at both ends, and the first matching row wins. For
                // example, day 30 matches a 0–30 row before a 30–60 row.
                if(override.ageStart <= ageDays && ageDays <= override.ageEnd)
                {
                    return override;
                }
            }
        }

        return null;
    }

    public static boolean isRowEditBlocked(ItemEntity item, RowEntity row, Context context, FlowsheetsSession session, String columnKey) {
        // Passes false, so a read-only custom formula row stays blocked here.
        return FlowsheetUtils.isColumnEditBlocked(item, row, context, session, columnKey, false);
    }

    public static String wrapInNoSelectHtml(String s) {
        // A null string becomes an empty body.
        if (s == null) {
          s = "";
        }
        // The text goes through TextHelper.sanitizeForHtml before being placed in the body. The
        // inline CSS turns off text selection and the long-press callout.
        s = TextHelper.sanitizeForHtml(s);
        return "<html><head><style> * { -webkit-touch-callout: none; -webkit-user-select: none; -khtml-user-select: none; -moz-user-select: none; user-select: none;}</style></head><body>" + s + "</body></html>";
    }

    // returns the secondary unit of a combined format, or None
    public static UnitFormat simplifyUnitFormat(UnitFormat unitFormat) {

        // Single-unit formats such as English or Metric stay at the default None. A combined
        // format maps to its secondary unit, so MetricSmallEnglish gives English.
        UnitFormat result = UnitFormat.None;
        switch (unitFormat) {
            case EnglishMetric:
            case EnglishSmallMetric:
                result = UnitFormat.Metric;
                break;
            case EnglishMetricSmall:
            case EnglishSmallMetricSmall:
                result = UnitFormat.MetricSmall;
                break;
            case MetricEnglish:
            case MetricSmallEnglish:
                result = UnitFormat.English;
                break;
            case MetricEnglishSmall:
            case MetricSmallEnglishSmall:
                result = UnitFormat.EnglishSmall;
                break;
        }

        return result;
    }

    public static boolean hasMoreDecimalsThan(String value, String separator, int maxDecimals) {
        // split by separator
    if (separator.compareTo(".") == 0) {
        separator = "\\.";//because "." is regex
    }
    // Other separators are used as regexes as given, and only the part after the first separator
    // is counted. For example, '12.345' with '.' and 2 gives segments '12' and '345', and 3 > 2
    // returns true. A value with no separator returns false.
    String[] segments = value.split(separator);
    return segments.length > 1 && segments[1].length() > maxDecimals;
}

    public static boolean isReadOnlyContext(Encounter enc, EpicSettings epicSettings, FlowsheetsSession fsSession) {
        // Any one of three conditions makes the context read-only: a read-only encounter, a
        // read-only server, or a read-only workflow in the session.
        return
                Encounter.isEncounterReadOnly(enc) ||
                epicSettings.getServerInfo().isReadOnly() ||
                 /*in read only workflow*/
                fsSession.isReadOnlyWorkflow();
    }

    public static boolean isGroupEditBlocked(int index, final FlowsheetsSession session, final String columnID, final Context context) {
        // index is a position in the session's group list, and rows are resolved against the base
        // template row definitions rather than per-column ones.
        FlowsheetGroupEntity group = session.getGroups().get(index);
        TemplateEntity te = session.getEntity().template;
        List<ItemEntity> items = session.getColumn(columnID).itemEntities;
        for (String itemID: group.rows) {
            RowEntity row = TemplateEntity.getBaseRowDefWithRowID(te, itemID);
            // Passes true for the custom-formula flag. One blocked row blocks the whole group, and
            // a group with no rows is not blocked.
            if (isColumnEditBlocked(ItemEntity.itemWithRowID(items, itemID), row, context, session, columnID, true)) return true;
        }
        return false;
    }

    public static Drawable getTintedIcon(final boolean highlighted, final Context c) {
        final int drawableId = highlighted ? FlowsheetResourceIds2.highlightedIcon : FlowsheetResourceIds2.defaultIcon;
        final int color = highlighted ? c.getResources().getColor(ColorHighlightRes.highlight) : ColorUtils.getThemeColor(c, ColorRes.iconTint);
        // mutate() gives this drawable its own state, so the color filter does not tint other
        // instances loaded from the same resource. SRC_ATOP colors only the icon's non-transparent
        // pixels.
        final Drawable icon = c.getResources().getDrawable(drawableId).mutate();
        icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return icon;
    }

    public static UnitFormat getUnitFormat(final FlowsheetsSettingsEntity settings, final Date date, final ValueType valueType, final FlowsheetsSession session, final RowEntity row) {
        // This row returns early, so the height adjustment below never applies to it.
        if ("16".equals(row.floId)) return settings.headCircumferenceUnit; // head circumference

        // English is the default for value types with no case below.
        UnitFormat format = UnitFormat.English;

        switch(valueType) {
            case Temperature:
                format = settings.temperatureUnit;
                break;

            case PatientWeight:
            case PatientHeight:
                OverrideTableRowEntity override = FlowsheetUtils.findHeightWeightOverride(date, valueType, session, row);

                if (override != null)
                    // override values take precedence
                    format = override.units;
                else
                    // default
                    format = settings.heightWeightUnit;
                break;

            case Weight:
            case Height:
                format = settings.heightWeightUnit;
                break;
        }

        // Heights use the small metric unit: any metric part switches to its small form, so
        // EnglishMetric becomes EnglishMetricSmall and Metric becomes MetricSmall. Weights keep
        // the unadjusted format.
        if (valueType == ValueType.PatientHeight || valueType == ValueType.Height) {
            switch (format) {
                case English:
                    // Do nothing as there is no metric part
                    break;
                case EnglishSmall:
                    // Do nothing as there is no metric part
                    break;
                case EnglishMetric:
                    format = UnitFormat.EnglishMetricSmall;
                    break;
                case EnglishSmallMetric:
                    format = UnitFormat.EnglishSmallMetricSmall;
                    break;
                case MetricEnglish:
                    format = UnitFormat.MetricSmallEnglish;
                    break;
                case MetricEnglishSmall:
                    format = UnitFormat.MetricSmallEnglishSmall;
                    break;
                case Metric:
                    format = UnitFormat.MetricSmall;
                    break;
                case MetricSmall:
                    // Do nothing as already MetricSmall
                    break;
                case MetricSmallEnglishSmall:
                    // Do nothing as already MetricSmallEnglishSmall
                    break;
            }
        }

        return format;
    }

    public static UnitFormat getUnitFormatForRow(final String rowID, final FlowsheetsSession session,
                                                 final String columnKey) {
        // Both rowID and columnKey must resolve to definitions in the session. The column's date
        // then selects any age-based override.
        RowEntity row = session.getRowDef(rowID, columnKey);
        ValueType valueType = row.valueType;
        ColumnEntity column = session.getColumn(columnKey);
        return getUnitFormat(session.getFsSettings(), column.date, valueType, session, row);
    }


    /** The item's cosign entries as a list of their own (empty when there are none). */
    public static ArrayList<CosignInformationEntity> parseCosignData(List<CosignInformationEntity> cosignData)
    {
        return cosignData == null ? new ArrayList<CosignInformationEntity>() : new ArrayList<>(cosignData);
    }

    /** A row's information (server HTML with its links) as the page the row info view shows. */
    public static String buildRowInfoHtml(String rowInfo)
    {
        return "<html><body>" + TextHelper.sanitizeForHtml(rowInfo) + "</body></html>";
    }
}
