/*
 * What a user signs in with: a login ID and a password, a biometric-unlocked token, or a scanned
 * badge barcode with its password. The offline account store looks the account up by the login
 * ID (getAccountId) and unlocks it with the secret (getPassword).
 */
package com.brivitra.login;

import com.brivitra.communication.AuthenticationRequest;

import java.io.Serializable;

public class LoginCredential implements Serializable
{
    public enum Type
    {
        PASSWORD,
        TOKEN,
        BARCODE
    }

    private final Type type;
    private final String loginId;
    private final String password;

    private LoginCredential(Type type, String loginId, String password)
    {
        this.type = type;
        this.loginId = loginId;
        this.password = password;
    }

    public static LoginCredential fromPassword(String loginId, String password)
    {
        return new LoginCredential(Type.PASSWORD, loginId, password);
    }

    public static LoginCredential fromToken(String loginId, String token)
    {
        return new LoginCredential(Type.TOKEN, loginId, token);
    }

    /** A badge login: the scanned barcode stands for the login ID. */
    public static LoginCredential create(String barcode, String password)
    {
        return new LoginCredential(Type.BARCODE, barcode, password);
    }

    public static LoginCredential from(AuthenticationRequest request)
    {
        return fromPassword(request.getUsername(), request.getPassword());
    }

    public Type getType()
    {
        return type;
    }

    public String getAccountId()
    {
        return loginId;
    }

    public String getPassword()
    {
        return password;
    }
}
