/*
 * Converts a settings response into the combined settings and security entity. apply maps the two
 * parts separately and joins them. Avatar support is read through the overridable
 * isAvatarSupported, so a subclass changes that flag without repeating the field mapping.
 */
package com.brivitra.haiku.resources.flowsheets.facade;

import com.brivitra.haiku.communication.model.ColorValue;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsSecurityEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsSettingsAndSecurityEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsSettingsEntity;
import com.brivitra.haiku.resources.flowsheets.FltIdentifierEntity;
import com.brivitra.haiku.resources.flowsheets.TimeIntervalEntity;
import com.brivitra.haiku.resources.flowsheets.UnitFormat;
import com.brivitra.haiku.resources.flowsheets.WoundDocumentationStatus;
import com.brivitra.switchboard.support.Function;

import java.util.ArrayList;

public class FlowsheetsSettingsAndSecurityMapper implements Function<LoadFlowsheetsSettingsResponse, FlowsheetsSettingsAndSecurityEntity> {

    /**
     * Stateless, so one instance can serve every request.
     */
    public static final FlowsheetsSettingsAndSecurityMapper INSTANCE = new FlowsheetsSettingsAndSecurityMapper();

    /**
     * Straight field copy. The Security part of the response must be non-null.
     */
    public static FlowsheetsSecurityEntity toSecurityEntity(Security security) {
        FlowsheetsSecurityEntity entity = new FlowsheetsSecurityEntity();

        entity.allowedAccess = security.AllowedAccess;
        entity.canCreateNotes = security.CanCreateNotes;
        entity.canMarkSignificant = security.CanMarkSignificant;
        entity.canPendNotes = security.CanPendNotes;
        entity.canSignNotes = security.CanSignNotes;
        entity.disallowEditing = security.DisallowEditting;
        entity.canDataValidate = security.CanDataValidate;

        return entity;
    }

    /**
     * Copies settings fields and converts unit codes, the pended colour, the template list, the
     * wound status and the time intervals. isAvatarSupported drives two flags at once.
     */
    public static FlowsheetsSettingsEntity toSettingsEntity(Settings settings, boolean isAvatarSupported) {
        FlowsheetsSettingsEntity entity = new FlowsheetsSettingsEntity();

        entity.empInternalID = settings.IntId;
        entity.templates = settings.Templates;
        entity.miniFLT = settings.MiniFLT;
        entity.taskListFLT = settings.TaskListFLT;
        entity.disableFutureColumnCreationString = settings.DisableFutureColumnCreation;
        entity.stringForcePend = settings.StringForcePend;
        entity.forcePend = settings.ForcePend;
        entity.disableFutureColumnCreation = settings.FutureColumnCreation;
        entity.htUnitReqd = settings.HtUnitReqd;
        entity.htUnitRequired = settings.HtUnitRequired;
        entity.htWtUnit = settings.HtWtUnit;
        // Unit codes become UnitFormat values through fromValue. Height/weight, temperature and
        // head circumference are each converted on their own.
        entity.heightWeightUnit = UnitFormat.fromValue(settings.HeightWeightUnit);
        entity.tempUnit = settings.TempUnit;
        entity.temperatureUnit = UnitFormat.fromValue(settings.TemperatureUnit);
        entity.headCircumferenceUnit = UnitFormat.fromValue(settings.HeadCircumferenceUnit);
        // The pended colour arrives as a string and is parsed with ColorValue.fromString before it
        // is turned into a colour.
        entity.pendedColor = ColorValue.fromString(settings.PendedColor).toColor();
        entity.defaultLdaFltID = settings.DefaultLdaFltID;

        if (settings.List != null) {
            // The array has the same length as the input list and keeps its order. A null List
            // leaves entity.list unset.
            FltIdentifierEntity[] fltListEntities = new FltIdentifierEntity[settings.List.length];
            for (int i = 0; i < settings.List.length; i++) {
                FltIdentifier fltIdentifier = settings.List[i];
                FltIdentifierEntity fltListEntity = new FltIdentifierEntity();
                fltListEntity.abbreviation = fltIdentifier.Abbreviation;
                fltListEntity.id = fltIdentifier.ID;
                fltListEntity.isSimpleTemplate = fltIdentifier.IsSimpleTemplate;
                fltListEntities[i] = fltListEntity;
            }
            entity.list = fltListEntities;
        }
        entity.startInstant = settings.StartInstant;
        entity.startTimeLine = settings.StartTimeLine;
        entity.endInstant = settings.EndInstant;
        entity.endTimeLine = settings.EndTimeLine;
        entity.encDisplayName = settings.EncDisplayName;
        entity.woundDocumentationStatus = WoundDocumentationStatus.fromValue(settings.WoundDocumentationStatus);
        if (entity.woundDocumentationStatus == null) {
            // Unknown or missing status falls back to disabled
            entity.woundDocumentationStatus = WoundDocumentationStatus.Disabled;
        }
        // Avatar support and LDA adding share one flag, so both are on or both are off.
        entity.isAvatarSupported = isAvatarSupported;
        entity.isAddingLDAsSupported = isAvatarSupported;

        // The file column button is always enabled, whatever the response holds.
        entity.enableFileColumnButton = true;

        if (settings.TimeIntervalList != null) {
            // Presized to the response's interval count. A null TimeIntervalList leaves
            // timeIntervalEntityList unset.
            entity.timeIntervalEntityList = new ArrayList<>(settings.TimeIntervalList.size());
            for (TimeInterval interval : settings.TimeIntervalList) {
                TimeIntervalEntity intervalEntity = new TimeIntervalEntity();

                intervalEntity.displayName = interval.DisplayName;
                intervalEntity.intervalSeconds = interval.IntervalSeconds;
                intervalEntity.isDefault = interval.IsDefault;
                intervalEntity.shortDisplayName = interval.ShortDisplayName;

                entity.timeIntervalEntityList.add(intervalEntity);
            }
        }

        return entity;
    }

    @Override
    public FlowsheetsSettingsAndSecurityEntity apply(LoadFlowsheetsSettingsResponse response) {
        // isAvatarSupported() is called on the runtime instance, so a subclass override decides
        // the flag here.
        FlowsheetsSettingsEntity settingsEntity = toSettingsEntity(response.Settings, isAvatarSupported());
        FlowsheetsSecurityEntity securityEntity = toSecurityEntity(response.Security);

        FlowsheetsSettingsAndSecurityEntity entity = new FlowsheetsSettingsAndSecurityEntity();
        entity.settingsEntity = settingsEntity;
        entity.securityEntity = securityEntity;

        return entity;
    }

    /**
     * Lets an extending implementation decide whether avatars are supported.
     *
     * @return Returns whether or not avatars are supported by this mapper.
     */
    protected boolean isAvatarSupported() {
        // The base mapper reports avatars as supported.
        return true;
    }
}
