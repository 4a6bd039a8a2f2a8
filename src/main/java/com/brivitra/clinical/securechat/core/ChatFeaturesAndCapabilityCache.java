/*
 * The signed-in user's chat configuration (message templates, high priorities allowed), loaded
 * once (LoadChatConfiguration) and kept with the settings for the screens that read it.
 */
package com.brivitra.clinical.securechat.core;

import com.brivitra.clinical.securechat.services.LoadChatConfiguration;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ExecutionState;

public class ChatFeaturesAndCapabilityCache {
    /**
     * Null until a successful setData. While null, both getters answer false and dataHasBeenLoaded
     * is false.
     */
    private LoadChatConfiguration.ChatConfiguration configuration;

    public static ChatFeaturesAndCapabilityCache getCache(EpicSettings settings) {
        // sharedObject gives one instance per settings, so every screen using the same settings
        // reads the same configuration. Null settings give null.
        return settings == null ? null : settings.sharedObject(ChatFeaturesAndCapabilityCache.class);
    }

    public static boolean dataHasBeenLoaded(EpicSettings settings) {
        ChatFeaturesAndCapabilityCache cache = getCache(settings);
        // Loaded means a configuration was stored, not merely that a load was tried.
        return cache != null && cache.configuration != null;
    }

    /**
     * Only builds the command. The caller executes it and passes the finished command to setData.
     * A null connection gives null, which callers must check.
     */
    public static Command<LoadChatConfiguration.Request, LoadChatConfiguration.Response> getLoadCommand(Connection connection) {
        if (connection == null) {
            return null;
        }
        return new Command<>(connection, "Epic.Clinical.UnifiedCommunications.SecureChat.LoadChatConfiguration",
                new LoadChatConfiguration.Request(), LoadChatConfiguration.Response.class);
    }

    /** Keeps the loaded configuration; a failed load leaves the cache empty, to be loaded again. */
    public static void setData(EpicSettings settings, Command<LoadChatConfiguration.Request, LoadChatConfiguration.Response> command) {
        ChatFeaturesAndCapabilityCache cache = getCache(settings);
        // A failed or empty reply keeps the previous value, so a later successful load can still
        // fill the cache. A later success replaces the stored configuration.
        if (cache != null && command.getState() == ExecutionState.Succeeded && command.getResponse() != null) {
            cache.configuration = command.getResponse().getChatConfiguration();
        }
    }

    public boolean getHasMessageTemplates() {
        return configuration != null && configuration.getHasMessageTemplates();
    }

    public boolean anyHighPriorityIsEnabled() {
        // High priority counts as enabled when the allowed list exists and has at least one entry.
        return configuration != null && configuration.getAllowedHighPriorities() != null
                && !configuration.getAllowedHighPriorities().isEmpty();
    }
}
