/*
 * Decides whether a document type may be used for the given encounter and, if not, returns the
 * user-facing reason from string resources. isAllowed is only a null check on getBlockingMessage.
 */
package com.brivitra.haiku.android.mediacapture;

import android.content.Context;

import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.mediacapture.model.DocumentType;
import com.brivitra.haiku.android.mediacapture.model.LevelLimit;
import app.core.environment.AppEnvironment;

public class DocumentEligibility {
    /**
     * @return a message explaining why the document type cannot be used, or null if it can
     */
    public static String getBlockingMessage(DocumentType documentType, Encounter encounter, Context context) {
        // Patient-level support wins outright, so encounter state is checked only for types that
        // support the encounter level alone.
        if (documentType.supportsLevelLimit(LevelLimit.PatientLevel)) {
            return null;
        }
        else if (documentType.supportsLevelLimit(LevelLimit.EncounterLevel)) {
            // The checks run in this order, and the first one that fails decides the message; a
            // missing encounter is reported even when the later conditions would also fail.
            if (!Encounter.exists(encounter)) {
                return context.getString(StringIds.noEncounterMessage);
            }

            if (Encounter.isEncounterReadOnly(encounter)) {
                return context.getString(StringIds.encounterReadOnlyMessage);
            }

            if (Encounter.isUnconvertedHOV(encounter)) {
                return context.getString(StringIds.unconvertedEncounterMessage);
            }

            return null;
        }
        else {
            // Neither level is supported, and the message is formatted with the application name.
            return context.getString(StringIds.levelNotSupportedMessage, AppEnvironment.getInstance().getApplicationName());
        }
    }

    public static boolean isAllowed(DocumentType documentType, Encounter encounter, Context context) {
        return getBlockingMessage(documentType, encounter, context) == null;
    }
}
