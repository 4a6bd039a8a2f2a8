/*
 * The paths of the auth service's endpoints under an environment's address (AuthServiceUrl).
 */
package com.brivitra.login.subsequentauth;

public class AuthEndpoints {
    /** Where the quick (subsequent) login checks a PIN. */
    public String checkPinPath() {
        return "subsequentauth";
    }
}
