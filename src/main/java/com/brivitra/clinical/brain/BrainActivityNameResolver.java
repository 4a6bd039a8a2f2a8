/*
 * Stateless singleton that supplies the title of the brain activity: the BrainActivityName setting
 * wins whenever it is present, and otherwise the brainActivityTitle string resource is used.
 */
package com.brivitra.clinical.brain;

import android.content.Context;

import com.brivitra.communication.EpicSettings;

import kotlin.jvm.internal.Intrinsics;

public final class BrainActivityNameResolver {
    public static final BrainActivityNameResolver INSTANCE = new BrainActivityNameResolver();

    private BrainActivityNameResolver() {}

    public final String getBrainActivityName(EpicSettings epicSettings, Context context) {
        String string;
        Intrinsics.checkNotNullParameter(epicSettings, "epicSettings");
        Intrinsics.checkNotNullParameter(context, "context");
        // Presence, checked with hasSetting, decides which source is used; the setting's value is
        // then returned as given.
        if (epicSettings.hasSetting("BrainActivityName")) {
            String setting = epicSettings.getSetting("BrainActivityName");
            Intrinsics.checkNotNullExpressionValue(setting, "epicSettings.getSetting(…ings.BRAIN_ACTIVITY_NAME)");
            string = setting;}

else {
            String string2 = context.getString(BrainStrings.brainActivityTitle);
            Intrinsics.checkNotNullExpressionValue(string2, "context.getString(R.string.brainActivityTitle)");
            string = string2;}

        return string;}}
