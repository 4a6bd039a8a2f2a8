/*
 * The UpdateUserSettings service's messages (Request, Response) and the user setting they carry:
 * a module, the setting's name, its parameters and its value, saved on the server for the user.
 */
package com.brivitra.haiku.android.settings;

import com.brivitra.communication.contract.DataContract;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Only groups the service's message types. The private constructor keeps it from being created.
 */
public final class UpdateUserSettings {
    private UpdateUserSettings() {
    }

    @DataContract(name = "Epic.Mobile.Core.UpdateUserSettings.Request")
    public static class Request implements Serializable {
        private ArrayList<UserSetting> _settings;

        public Request(List<UserSetting> settings) {
            // Copies the caller's list into a new ArrayList, so later changes to that list do not
            // reach the request. A null list throws here. UserSettingsService passes a one-item
            // list.
            _settings = new ArrayList<>(settings);
        }

        /**
         * Returns the internal list itself, so changes made through it alter the request.
         */
        public ArrayList<UserSetting> getSettings() {
            return _settings;
        }
    }

    /**
     * The settings the server saved.
     */
    @DataContract(name = "Epic.Mobile.Core.UpdateUserSettings.Response")
    public static class Response implements Serializable {
        /**
         * Starts as an empty list, so before any reply sets it getSettings returns an empty list
         * rather than null.
         */
        private ArrayList<UserSetting> _settings = new ArrayList<>();

        public ArrayList<UserSetting> getSettings() {
            return _settings;
        }
    }

    @DataContract(name = "Epic.Mobile.Core.UserSetting")
    public static class UserSetting implements Serializable {
        private String _module;
        private String _setting;
        private String _param2;
        private String _param3;
        private String _value;

        public String getModule() {
            return _module;
        }

        public void setModule(String module) {
            _module = module;
        }

        public String getSetting() {
            return _setting;
        }

        public void setSetting(String setting) {
            _setting = setting;
        }

        public String getParam2() {
            return _param2;
        }

        public void setParam2(String param2) {
            _param2 = param2;
        }

        public String getParam3() {
            return _param3;
        }

        public void setParam3(String param3) {
            _param3 = param3;
        }

        public String getValue() {
            return _value;
        }

        public void setValue(String value) {
            _value = value;
        }
    }
}
