/*
 * Loads a patient contact's active lines, drains, airways and wounds (Epic.Mobile.Flowsheets.
 * LoadActiveLDAs): each LDA with its template, row, name, kind and place on the avatar, and the
 * avatar they are shown on.
 */
package com.brivitra.haiku.resources.flowsheets.command;

import app.haiku.core.communication.command.HaikuCommand;

import com.brivitra.haiku.resources.avatar.LocationEntity;
import com.brivitra.haiku.resources.flowsheets.ActiveLdasEntity;
import com.brivitra.haiku.resources.flowsheets.ActiveLdasIdentifier;
import com.brivitra.haiku.resources.flowsheets.AvatarOrientation;
import com.brivitra.haiku.resources.flowsheets.AvatarType;
import com.brivitra.haiku.resources.flowsheets.AvatarViewMode;
import com.brivitra.haiku.resources.flowsheets.LdaIconType;
import com.brivitra.haiku.resources.flowsheets.LdaIdentifierEntity;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.annotation.IdentifierType;
import com.brivitra.switchboard.support.Function;

/**
 * The annotation ties this command to ActiveLdasIdentifier, the only identifier type that get
 * accepts.
 */
@IdentifierType({ActiveLdasIdentifier.class})
public class ActiveLdasCommand extends HaikuCommand<ActiveLdasIdentifier, ActiveLdasEntity>
{
    public static final String COMMAND_NAME = "Epic.Mobile.Flowsheets.LoadActiveLDAs";

    @Override
    public Task<ActiveLdasEntity> get(ActiveLdasIdentifier id)
    {
        LoadActiveLDAsRequest request = new LoadActiveLDAsRequest();
        request.PatientID = id.patientFsLogId;
        request.PatientDAT = id.contactCsn;
        // The web API reply is turned into the entity inside continueWith, once the call's task
        // completes.
        return getClient().callWebApi(COMMAND_NAME, request, LoadActiveLDAsResponse.class)
                .continueWith(new Function<LoadActiveLDAsResponse, ActiveLdasEntity>()
                {
                    @Override
                    public ActiveLdasEntity apply(LoadActiveLDAsResponse response)
                    {
                        ActiveLdasEntity entity = new ActiveLdasEntity();
                        entity.avatarType = AvatarType.fromValue(response.AvatarType);
                        entity.viewMode = AvatarViewMode.fromValue(response.ViewMode);
                        // When the reply has no LDA list, the entity comes back with no LDAs
                        // added. Otherwise the LDAs are added in the reply's order.
                        if (response.LDAs != null)
                            for (LDAObject lda : response.LDAs)
                                entity.ldas.add(toEntity(lda));
                        return entity;
                    }
                });
    }

    /** Minutes; empty or unreadable means no auto-completion prompt (-1). */
    private static int parseDelay(String minutes)
    {
        // Null, empty or blank text gives -1, the value that means no prompt.
        if (minutes == null || minutes.trim().isEmpty())
            return -1;
        try
        {
            // Surrounding spaces are trimmed first, so " 15 " gives 15.
            return Integer.parseInt(minutes.trim());
        }
        catch (NumberFormatException e)
        {
            // Text that is not a whole number in int range gives -1. Examples are "1.5", "abc" and
            // "99999999999".
            return -1;
        }
    }

    private static LdaIdentifierEntity toEntity(LDAObject lda)
    {
        LdaIdentifierEntity entity = new LdaIdentifierEntity();
        entity.ldaID = lda.LdaID;
        entity.floID = lda.LdaFloID;
        entity.fltID = lda.TemplateID;
        entity.velID = lda.VelID;
        // Name fills both abbreviation and title.
        entity.abbreviation = lda.Name;
        entity.title = lda.Name;
        // The icon kind is set only when the reply's number maps to a known LdaIconType. Otherwise
        // the entity keeps its default icon.
        if (LdaIconType.fromValue(lda.IconType) != null)
            entity.iconType = LdaIconType.fromValue(lda.IconType);
        entity.hasAssessmentRows = lda.HasAssessmentRows;
        entity.hasPropertiesGroup = lda.HasPropertiesGroup;
        entity.autoCompletionDelay = parseDelay(lda.AutoCompletionDelay);
        // Without a location in the reply, entity.location stays unset.
        if (lda.Location != null)
        {
            LocationEntity location = new LocationEntity();
            // Both ratios are parsed with no fallback, so each must be readable float text such as
            // "0.25". A parse failure is thrown out of apply, unlike a bad delay.
            location.xRatio = Float.parseFloat(lda.Location.XRatio);
            location.yRatio = Float.parseFloat(lda.Location.YRatio);
            location.avatarType = AvatarType.fromValue(lda.Location.AvatarType);
            location.avatarOrientation = AvatarOrientation.fromValue(lda.Location.AvatarOrientation);
            entity.location = location;
        }
        return entity;
    }
}
