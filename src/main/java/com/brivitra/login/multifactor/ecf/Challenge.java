/*
 * One multi-factor challenge sent by the server: the factor the user must answer with. It travels
 * to ChallengeFactorLoginActivity as an intent extra.
 */
package com.brivitra.login.multifactor.ecf;

import java.io.Serializable;

public class Challenge implements Serializable {
    private FactorID factorID;

    public FactorID getFactorID() {
        return factorID;
    }
}
