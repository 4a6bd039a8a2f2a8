/*
 * Error body tagged "OTP.Error" that extends MultiFactorErrorPayload with six strings: a SignalR
 * service URL and access token, a key, a sub-key, and an event-service client ID and access token.
 * The login ID, OAuth token and timeout pass through to the superclass constructor. Every shorter
 * constructor delegates through the mask constructor, which defaults each argument left out, so
 * strings not given are null and the timeout is zero.
 */
package com.brivitra.login.multifactor;

import com.brivitra.communication.serialization.SerializedType;

import kotlin.jvm.internal.DefaultConstructorMarker;

@SerializedType(name = "OTP.Error")
public final class OTPErrorPayload extends MultiFactorErrorPayload {
    /**
     * The getters and setters below are plain field accessors with no checks, and any field may be
     * null.
     */
    public final String getEventServiceAccessToken() {
        return this.EventServiceAccessToken;
    }

    public final String getEventServiceClientID() {
        return this.EventServiceClientID;
    }

    public final String getKey() {
        return this.Key;
    }

    public final String getSignalRAccessToken() {
        return this.SignalRAccessToken;
    }

    public final String getSignalRServiceUrl() {
        return this.SignalRServiceUrl;
    }

    public final String getSubKey() {
        return this.SubKey;
    }

    public final void setEventServiceAccessToken(String token) {
        this.EventServiceAccessToken = token;
    }

    public final void setEventServiceClientID(String ID) {
        this.EventServiceClientID = ID;
    }

    public final void setKey(String key) {
        this.Key = key;
    }

    public final void setSignalRAccessToken(String token) {
        this.SignalRAccessToken = token;
    }

    public final void setSignalRServiceUrl(String url) {
        this.SignalRServiceUrl = url;
    }

    public final void setSubKey(String subKey) {
        this.SubKey = subKey;
    }

    private String EventServiceAccessToken;
    private String EventServiceClientID;
    private String Key;
    private String SignalRAccessToken;
    private String SignalRServiceUrl;
    private String SubKey;

    /**
     * Nine bits, one per argument in order: bits 1 to 32 null the six OTP strings, 64 nulls
     * loginID, 128 nulls oauthToken and 256 zeroes timeout. The marker argument is ignored.
     */
    public OTPErrorPayload(String signalRServiceUrl, String signalRAccessToken, String key, String subKey, String eventServiceClientID, String eventServiceAccessToken, String loginID, String oauthToken, int timeout, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this((mask & 1) != 0 ? null : signalRServiceUrl, (mask & 2) != 0 ? null : signalRAccessToken, (mask & 4) != 0 ? null : key, (mask & 8) != 0 ? null : subKey, (mask & 16) != 0 ? null : eventServiceClientID, (mask & 32) != 0 ? null : eventServiceAccessToken, (mask & 64) != 0 ? null : loginID, (mask & 128) != 0 ? null : oauthToken, (mask & 256) != 0 ? 0 : timeout);
    }

    public OTPErrorPayload(String SignalRServiceUrl, String SignalRAccessToken, String Key, String SubKey, String EventServiceClientID, String EventServiceAccessToken, String LoginID, String OauthToken, int timeout) {
        // The inherited fields are filled first by the superclass constructor, then the six OTP
        // fields.
        super(LoginID, OauthToken, timeout);
        this.SignalRServiceUrl = SignalRServiceUrl;
        this.SignalRAccessToken = SignalRAccessToken;
        this.Key = Key;
        this.SubKey = SubKey;
        this.EventServiceClientID = EventServiceClientID;
        this.EventServiceAccessToken = EventServiceAccessToken;
    }

    public OTPErrorPayload() {
        // Mask 511 sets all nine bits, so every field takes its default.
        this(null, null, null, null, null, null, null, null, 0, 511, null);
    }

    public OTPErrorPayload(String signalRServiceUrl) {
        // 510 is 511 minus bit 1, so only signalRServiceUrl is kept.
        this(signalRServiceUrl, null, null, null, null, null, null, null, 0, 510, null);
    }

    public OTPErrorPayload(String signalRServiceUrl, String signalRAccessToken) {
        // 508 is 511 minus bits 1 and 2, so the first two arguments are kept.
        this(signalRServiceUrl, signalRAccessToken, null, null, null, null, null, null, 0, 508, null);
    }

    public OTPErrorPayload(String signalRServiceUrl, String signalRAccessToken, String key) {
        // 504 is 511 minus 7, which clears bits 1, 2 and 4 and keeps the first three arguments.
        this(signalRServiceUrl, signalRAccessToken, key, null, null, null, null, null, 0, 504, null);
    }

    public OTPErrorPayload(String signalRServiceUrl, String signalRAccessToken, String key, String subKey) {
        // 496 is 511 minus 15, which keeps four arguments.
        this(signalRServiceUrl, signalRAccessToken, key, subKey, null, null, null, null, 0, 496, null);
    }

    public OTPErrorPayload(String signalRServiceUrl, String signalRAccessToken, String key, String subKey, String eventServiceClientID) {
        // 480 is 511 minus 31, which keeps five arguments.
        this(signalRServiceUrl, signalRAccessToken, key, subKey, eventServiceClientID, null, null, null, 0, 480, null);
    }

    public OTPErrorPayload(String signalRServiceUrl, String signalRAccessToken, String key, String subKey, String eventServiceClientID, String eventServiceAccessToken) {
        // 448 is 64 + 128 + 256: all six OTP strings are kept, and the login ID, token and timeout
        // take their defaults.
        this(signalRServiceUrl, signalRAccessToken, key, subKey, eventServiceClientID, eventServiceAccessToken, null, null, 0, 448, null);
    }

    public OTPErrorPayload(String signalRServiceUrl, String signalRAccessToken, String key, String subKey, String eventServiceClientID, String eventServiceAccessToken, String loginID) {
        // 384 is 128 + 256: the login ID is kept, the token is null and the timeout is zero.
        this(signalRServiceUrl, signalRAccessToken, key, subKey, eventServiceClientID, eventServiceAccessToken, loginID, null, 0, 384, null);
    }

    public OTPErrorPayload(String signalRServiceUrl, String signalRAccessToken, String key, String subKey, String eventServiceClientID, String eventServiceAccessToken, String loginID, String oauthToken) {
        // Mask 256 defaults only the timeout to zero; only the nine-argument constructor sets the
        // timeout.
        this(signalRServiceUrl, signalRAccessToken, key, subKey, eventServiceClientID, eventServiceAccessToken, loginID, oauthToken, 0, 256, null);
    }
}
