/*
 * Gathers patient-list preferences from one of two sources, and each constructor fills a different
 * subset of fields. The EpicSettings constructor sets the default list, the login list and the
 * login view. The GetListSettings$Response constructor sets the default list, access level,
 * system-list hiding, status icons and ownership. Fields that a constructor does not touch keep
 * their Java defaults, null or false.
 */
package com.brivitra.patientmanagement.patientlist.model;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.patientmanagement.patientlist.legacy.command.GetListSettings$Response;
import com.brivitra.patientmanagement.patientlist.view.PLViewMode;
import com.brivitra.util.EnumUtils;

import java.io.Serializable;

public class PatientListSettings implements Serializable {

    private EpicSettings settings;
    private String loginList, defaultList;
    private PLViewMode loginView;
    private String defaultListAccessLevel;
    private boolean shouldHideSystemList;
    private boolean defaultListOwner;
    private String statusIcons;

    public PatientListSettings(EpicSettings settings) {
        this.settings = settings;
        defaultList = settings.hasSetting("PLDefaultListID") ? settings.getSetting("PLDefaultListID") : "";

        // The update-service capability decides which setting keys are read: LoginList and
        // LoginView when the capability is present, PLLoginListID and PLLoginView otherwise.
        if(settings.hasCapability(HaikuCapability.UPDATE_SERVICE_CAPABILITY)) {
            loginList = getSettingOrDefault("LoginList", "");
            // A missing view setting falls back to the text of PLViewDefault's value; a present
            // but non-numeric one makes parseInt throw NumberFormatException.
            loginView = EnumUtils.findByValue(PLViewMode.class, Integer.parseInt(getSettingOrDefault("LoginView", PLViewMode.PLViewDefault.getValue().toString())));
        }
        else {
            loginList = getSettingOrDefault("PLLoginListID", "");
            loginView = EnumUtils.findByValue(PLViewMode.class, Integer.parseInt(getSettingOrDefault("PLLoginView", PLViewMode.PLViewDefault.getValue().toString())));
        }
    }
    /**
     * Reads the settings field, which only the EpicSettings constructor assigns, so this helper is
     * called only from that constructor.
     */
    private String getSettingOrDefault(String settingKey, String defaultValue) {
        return settings.hasSetting(settingKey) ? settings.getSetting(settingKey) : defaultValue;
    }

    public String getDefaultList() {
        return defaultList;
    }
    public String getDefaultListAccessLevel() {
        return defaultListAccessLevel;
    }
    public boolean shouldHideSystemList() {
        return shouldHideSystemList;
    }
    public boolean isDefaultListOwner() {
        return defaultListOwner;
    }
    public String getStatusIcons() {
        return statusIcons;
    }
    public String getLoginList() {
        return loginList;
    }
    public PLViewMode getLoginView() {
        return loginView;
    }

    public PatientListSettings(GetListSettings$Response result){
        defaultListAccessLevel = result.getDefaultListAccessLevel();
        defaultList = result.getDefaultList();
        shouldHideSystemList = result.shouldHideSystemList();
        statusIcons = result.getStatusIcons();
        defaultListOwner = result.isDefaultListOwner();
    }
}
