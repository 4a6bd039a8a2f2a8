/*
 * Serializable error body tagged "Multifactor.Error", holding a login ID, an OAuth token and a
 * timeout with plain accessors. The shorter constructors delegate through a mask constructor,
 * which replaces each argument with its default when that argument's bit is set.
 */
package com.brivitra.login.multifactor;

import com.brivitra.communication.serialization.SerializedType;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.Serializable;

@SerializedType(name = "Multifactor.Error")
public class MultiFactorErrorPayload implements Serializable {
    private String LoginID;
    private String OauthToken;
    private int Timeout;

    public final String getLoginID() {
        return this.LoginID;
    }

    public final String getOauthToken() {
        return this.OauthToken;
    }

    public final int getTimeout() {
        return this.Timeout;
    }

    public final void setLoginID(String ID) {
        this.LoginID = ID;
    }

    public final void setOauthToken(String token) {
        this.OauthToken = token;
    }

    public final void setTimeout(int t) {
        this.Timeout = t;
    }

    /**
     * Bit 1 nulls loginID, bit 2 nulls oauthToken and bit 4 zeroes timeout; the marker argument is
     * ignored. For example, the one-argument constructor passes mask 6 (2|4) and so keeps only
     * loginID.
     */
    public MultiFactorErrorPayload(String loginID, String oauthToken, int timeout, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this((mask & 1) != 0 ? null : loginID, (mask & 2) != 0 ? null : oauthToken, (mask & 4) != 0 ? 0 : timeout);
    }

    
    public MultiFactorErrorPayload(String LoginID, String OauthToken, int timeout) {
        this.LoginID = LoginID;
        this.OauthToken = OauthToken;
        this.Timeout = timeout;
    }

    public MultiFactorErrorPayload() {
        this(null, null, 0, 7, null);
    }

    public MultiFactorErrorPayload(String loginID) {
        this(loginID, null, 0, 6, null);
    }

    public MultiFactorErrorPayload(String loginID, String oauthToken) {
        this(loginID, oauthToken, 0, 4, null);
    }
}
