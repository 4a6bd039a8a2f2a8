/*
 * Loads the kinds of LDA that can be placed: all of them (Epic.Mobile.Flowsheets.
 * LoadAllPlaceableLDAs) or the user's most recently used ones of one icon kind
 * (Epic.Mobile.Flowsheets.LoadMostRecentlyUsedLDAs, whose reply lists them per kind). A recently
 * used list put back (a kind just chosen) is saved for its icon kind (Epic.Mobile.Flowsheets.SaveMostRecentlyUsedLDAs).
 */
package com.brivitra.haiku.resources.flowsheets.command;

import app.haiku.core.communication.command.HaikuCommand;

import com.brivitra.haiku.resources.flowsheets.AllLdaDefinitionsIdentifier;
import com.brivitra.haiku.resources.flowsheets.LdaDefinitionEntity;
import com.brivitra.haiku.resources.flowsheets.LdaDefinitionListEntity;
import com.brivitra.haiku.resources.flowsheets.LdaIconType;
import com.brivitra.haiku.resources.flowsheets.RecentlyUsedLdaDefinitionsIdentifier;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.ResourceContent;
import com.brivitra.switchboard.resources.annotation.IdentifierType;
import com.brivitra.switchboard.resources.messaging.CacheMessages;
import com.brivitra.switchboard.resources.messaging.MultiResponseMessage;
import com.brivitra.switchboard.support.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * One command serves two identifier types, so the type parameter is the base Identifier and get
 * chooses a call by the identifier's runtime type.
 */
@IdentifierType({AllLdaDefinitionsIdentifier.class, RecentlyUsedLdaDefinitionsIdentifier.class})
public class LdaDefinitionsCommand extends HaikuCommand<Identifier, LdaDefinitionListEntity>
{
    public static final String ALL_COMMAND_NAME = "Epic.Mobile.Flowsheets.LoadAllPlaceableLDAs";
    public static final String RECENT_COMMAND_NAME = "Epic.Mobile.Flowsheets.LoadMostRecentlyUsedLDAs";
    public static final String SAVE_RECENT_COMMAND_NAME = "Epic.Mobile.Flowsheets.SaveMostRecentlyUsedLDAs";

    @Override
    public Task<LdaDefinitionListEntity> get(Identifier id)
    {
        // A recently used identifier loads the recent lists, and any other identifier loads every
        // placeable kind.
        if (id instanceof RecentlyUsedLdaDefinitionsIdentifier)
        {
            // The icon kind is captured as final so the anonymous function can pick the matching
            // list once the reply arrives.
            final LdaIconType kind = ((RecentlyUsedLdaDefinitionsIdentifier) id).ldaIconType;
            // The request is sent with no fields set. The reply carries a list for every kind, and
            // ofKind keeps only the list for the identifier's kind.
            return getClient().callWebApi(RECENT_COMMAND_NAME, new LoadMostRecentlyUsedLDAsRequest(), LoadMostRecentlyUsedLDAsResponse.class)
                    .continueWith(new Function<LoadMostRecentlyUsedLDAsResponse, LdaDefinitionListEntity>()
                    {
                        @Override
                        public LdaDefinitionListEntity apply(LoadMostRecentlyUsedLDAsResponse response)
                        {
                            return toEntity(ofKind(response, kind));
                        }
                    });
        }
        return getClient().callWebApi(ALL_COMMAND_NAME, new LoadAllPlaceableLdasRequest(), LoadAllPlaceableLdasResponse.class)
                .continueWith(new Function<LoadAllPlaceableLdasResponse, LdaDefinitionListEntity>()
                {
                    @Override
                    public LdaDefinitionListEntity apply(LoadAllPlaceableLdasResponse response)
                    {
                        // A missing LdaDefinitions list gives an empty entity, through toEntity's
                        // null check.
                        return toEntity(response.LdaDefinitions);
                    }
                });
    }

    // The identifier must be a RecentlyUsedLdaDefinitionsIdentifier whose icon kind is set,
    // because it is cast and its getValue is called. Each saved definition also needs an icon
    // kind.
    @Override
    public Task<MultiResponseMessage> save(final Identifier id, final ResourceContent<LdaDefinitionListEntity> content)
    {
        SaveMostRecentlyUsedLDAsRequest request = new SaveMostRecentlyUsedLDAsRequest();
        request.IconType = ((RecentlyUsedLdaDefinitionsIdentifier) id).ldaIconType.getValue();
        request.LdaDefinitions = new ArrayList<>();
        // The definitions go into the request in the entity's order, and each carries only its
        // FloID, display name and icon number.
        for (LdaDefinitionEntity kind : content.getEntity().ldaDefinitions)
        {
            LdaDefinition definition = new LdaDefinition();
            definition.FloID = kind.floID;
            definition.DisplayName = kind.displayName;
            definition.IconType = kind.ldaIconType.getValue();
            request.LdaDefinitions.add(definition);
        }
        return getClient().callWebApi(SAVE_RECENT_COMMAND_NAME, request, SaveMostRecentlyUsedLDAsResponse.class)
                .continueWith(new Function<SaveMostRecentlyUsedLDAsResponse, MultiResponseMessage>()
                {
                    @Override
                    public MultiResponseMessage apply(SaveMostRecentlyUsedLDAsResponse response)
                    {
                        // Once the server replies, the cache entry for the identifier is updated
                        // with the content that was sent. Nothing is read from the reply.
                        return new MultiResponseMessage(id, CacheMessages.update(id, content));
                    }
                });
    }

    // This maps an icon kind to its list in the recent-lists reply. For example, Line gives
    // response.Lines.
    private static List<LdaDefinition> ofKind(LoadMostRecentlyUsedLDAsResponse response, LdaIconType kind)
    {
        switch (kind)
        {
            case Airway:
                return response.Airways;
            case Line:
                return response.Lines;
            case Wound:
                return response.Wounds;
            case Drain:
                return response.Drains;
            // Therapy and WoundWithTherapy share the WoundTherapies list.
            case Therapy:
            case WoundWithTherapy:
                return response.WoundTherapies;
            // Any kind not named above falls back to the Misc list.
            default:
                return response.Misc;
        }
    }

    private static LdaDefinitionListEntity toEntity(List<LdaDefinition> definitions)
    {
        LdaDefinitionListEntity entity = new LdaDefinitionListEntity();
        // A null list gives an entity with no definitions. Otherwise the definitions keep their
        // order.
        if (definitions != null)
            for (LdaDefinition definition : definitions)
            {
                LdaDefinitionEntity kind = new LdaDefinitionEntity();
                kind.floID = definition.FloID;
                kind.displayName = definition.DisplayName;
                // An icon number that matches no LdaIconType leaves that definition's icon kind at
                // its default.
                if (LdaIconType.fromValue(definition.IconType) != null)
                    kind.ldaIconType = LdaIconType.fromValue(definition.IconType);
                entity.ldaDefinitions.add(kind);
            }
        return entity;
    }
}
