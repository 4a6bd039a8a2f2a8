/*
 * What an authentication device step reads from and reports to the workflow that hosts it
 * (AuthenticationWorkflowFragment): the login and user IDs, the requirement the user is
 * validated against, which step is active, and the scan button's visibility.
 */
package com.brivitra.authentication;

public interface AuthenticationSettingsHost {
    /** Tag of the device step that is active now; empty once every step is done. */
    String getCurrentFragmentTag();

    boolean isLoginIdRequired();

    /** True when someone other than the signed-in user may authenticate (the login ID is entered). */
    boolean isDifferentUserAllowed();

    String getLoginId();

    void setLoginId(String loginId);

    void setUserId(String userId);

    /** The requirement (AuthenticationRequirement value) the user is validated against. */
    int getUserIdRequired();

    void setBarcodeScanButtonVisible(boolean visible);
}
