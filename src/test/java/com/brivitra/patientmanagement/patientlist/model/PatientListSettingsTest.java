/*
 * Checks which keys PatientListSettings reads, depending on whether ServerInfo lists
 * UPDATE_SERVICE_CAPABILITY. The helper puts both the new keys (LoginList, LoginView) and the old
 * key (PLLoginListID) into every settings object, so only the capability differs between the two
 * cases.
 */
package com.brivitra.patientmanagement.patientlist.model;

import static org.junit.Assert.assertEquals;

import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServerInfo;
import com.brivitra.patientmanagement.patientlist.view.PLViewMode;
import com.google.gson.Gson;

import org.junit.Test;

public class PatientListSettingsTest {

    private static EpicSettings settings(String serverJson) {
        EpicSettings settings = new EpicSettings((EpicSettings) null);
        settings.setServerInfo(new Gson().fromJson(serverJson, ServerInfo.class));
        settings.putSetting("PLDefaultListID", "D1");
        settings.putSetting("LoginList", "L-new");
        // The value "2" reads as PLViewQuickTask when the capability is present.
        settings.putSetting("LoginView", "2");
        settings.putSetting("PLLoginListID", "L-old");
        return settings;
    }

    @Test
    public void theUpdateServiceCapabilityChoosesWhichLoginListAndViewAreRead() {
        PatientListSettings updated = new PatientListSettings(settings("{\"capabilities\":[\"UPDATE_SERVICE_CAPABILITY\"]}"));
        assertEquals("D1", updated.getDefaultList());
        assertEquals("L-new", updated.getLoginList());
        assertEquals(PLViewMode.PLViewQuickTask, updated.getLoginView());

        // Without the capability, PLLoginListID is read, and the LoginView value of 2 has no
        // effect.
        PatientListSettings legacy = new PatientListSettings(settings("{}"));
        assertEquals("L-old", legacy.getLoginList());
        // No PLLoginView setting: the default view.
        assertEquals(PLViewMode.PLViewDefault, legacy.getLoginView());
    }
}
