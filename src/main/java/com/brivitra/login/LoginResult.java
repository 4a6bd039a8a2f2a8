/*
 * The reply of the login service's Authenticate command (LoginClientInfo): the status and its
 * messages, the session (token and timeout), the user (user ID, login ID, name), the user's
 * settings (which also carry the security points, SecurityPoint_<name>), the server's info, the
 * user's login department, and the tokens with their expirations. getEpicSettings builds the
 * session's root settings from them once.
 */
package com.brivitra.login;

import com.brivitra.communication.AuthenticationResult;
import com.brivitra.communication.AuthenticationResultDefaults;
import com.brivitra.communication.AuthenticationStatus;
import com.brivitra.communication.ContextType;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServerInfo;
import com.brivitra.core.DepartmentRecord;
import com.brivitra.haiku.communication.model.HaikuSecurityUtils;
import com.brivitra.util.BasicSettingsProvider;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LoginResult implements AuthenticationResult, Serializable {
    private AuthenticationStatus status;
    private String errorMessage;
    private String loginMessage;
    private String sessionToken;
    private int sessionTimeout;
    private String userID;
    private String loginID;
    private String username;
    private HashMap<String, String> settings;
    private HashMap<String, String> userInfoSettings;
    private ServerInfo serverInfo;
    private DepartmentRecord department;
    private String refreshToken;
    private double tokenExpiration;
    private String checkPINAccessToken;
    private double checkPINAccessTokenExpiration;
    private transient EpicSettings epicSettings;

    @Override
    public String getCheckPINAccessToken() {
        return checkPINAccessToken;
    }

    @Override
    public double getCheckPINAccessTokenExpiration() {
        return checkPINAccessTokenExpiration;
    }

    /** The session's root settings; null when the login did not succeed. */
    @Override
    public EpicSettings getEpicSettings() {
        if (epicSettings == null && status == AuthenticationStatus.Success) {
            EpicSettings root = new EpicSettings(null, ContextType.ROOT, settings,
                    HaikuSecurityUtils.createSecurityPointProvider(settings),
                    new HaikuSecurityUtils.HaikuMenuActionProvider(),
                    new BasicSettingsProvider(settings, serverInfo == null ? null : serverInfo.getVersion()),
                    department);
            root.setSessionToken(sessionToken);
            root.setSessionTimeout(sessionTimeout);
            root.setServerInfo(serverInfo);
            root.setUserID(userID);
            root.setLoginID(loginID);
            root.setUserName(username);
            epicSettings = root;
        }
        return epicSettings;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String getLoginMessage() {
        return loginMessage;
    }

    @Override
    public boolean getRefreshEnabled() {
        return AuthenticationResultDefaults.refreshEnabled(this);
    }

    @Override
    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public AuthenticationStatus getStatus() {
        return status;
    }

    @Override
    public double getTokenExpiration() {
        return tokenExpiration;
    }

    @Override
    public Map<String, String> getUserInfoSettings() {
        return userInfoSettings;
    }

    @Override
    public String getUsername() {
        return username;
    }
}
