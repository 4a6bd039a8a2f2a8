/*
 * Refreshes a schedule fragment once a user settings update reports back, packaged as a reusable
 * three-argument function object.
 */
package com.brivitra.clinical.brain;

import com.brivitra.communication.CommandError;
import com.brivitra.haiku.android.settings.UpdateUserSettings;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class UserSettingsRefreshHandler extends Lambda<Unit> implements Function3<BrainBaseScheduleFragment, List<? extends UpdateUserSettings.UserSetting>, CommandError, Unit> {
    /**
     * One shared instance serves every call, since the object holds no state.
     */
    public static final UserSettingsRefreshHandler INSTANCE = new UserSettingsRefreshHandler();

    UserSettingsRefreshHandler() {
        super(3);
    }

    @Override
    public Unit invoke(BrainBaseScheduleFragment owner, List<? extends UpdateUserSettings.UserSetting> list, CommandError commandError) {
        onUserSettingsUpdated(owner, list, commandError);
        return Unit.INSTANCE;
    }

    /**
     * Neither the settings list nor the error is examined, so the owner refreshes whether the
     * update succeeded or failed.
     */
    public final void onUserSettingsUpdated(BrainBaseScheduleFragment owner, List<? extends UpdateUserSettings.UserSetting> userSettings, CommandError commandError) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        Intrinsics.checkNotNullParameter(userSettings, "userSettings");
        owner.onRefresh();
    }
}
