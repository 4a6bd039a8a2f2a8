/*
 * The signed-in session the app keeps while a user is logged in: the user ID the user signed in
 * with (the one the offline account is kept under) and the server's session ID. LoginSessionStore
 * keeps the last one across restarts.
 */
package com.brivitra.login;

public class LoginSession
{
    private final String userId;
    private final String sessionId;

    public LoginSession(String userId, String sessionId)
    {
        this.userId = userId;
        this.sessionId = sessionId;
    }

    public String getUserId()
    {
        return userId;
    }

    public String getSessionId()
    {
        return sessionId;
    }
}
