/*
 * Makes the department level of a session under its root: the department, its settings and the
 * providers that answer for its security points, menu actions and features, talked to through a
 * child connection of the root's. forceNotifierError is taken as the callers pass it; the context
 * keeps no error notifier of its own.
 */
package com.brivitra.android;

import com.brivitra.communication.Connection;
import com.brivitra.communication.ContextType;
import com.brivitra.communication.EpicSettings;
import com.brivitra.core.DepartmentRecord;
import com.brivitra.util.provider.CopyableMenuActionProvider;
import com.brivitra.util.provider.CopyableSecurityPointProvider;
import com.brivitra.util.provider.CopyableSettingsProvider;

import java.util.HashMap;

public final class ApplicationContextFactory {
    private ApplicationContextFactory() {
    }

    public static EpicApplicationContext create(EpicContext root, DepartmentRecord department, HashMap<String, String> settings,
                                                CopyableSecurityPointProvider securityPoints, CopyableMenuActionProvider menuActions,
                                                CopyableSettingsProvider settingsProvider, boolean forceNotifierError) {
        final EpicSettings departmentSettings = new EpicSettings(root.getEpicSettings(), ContextType.DEPARTMENT, settings,
                securityPoints, menuActions, settingsProvider, department);
        return new EpicApplicationContext(new Connection(root.getConnection(), departmentSettings), departmentSettings, root);
    }
}
