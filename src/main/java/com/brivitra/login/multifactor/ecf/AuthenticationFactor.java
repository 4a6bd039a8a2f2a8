/*
 * The factor a multi-factor login starts from (InitiateLogin), with the value it is sent as.
 */
package com.brivitra.login.multifactor.ecf;

import com.brivitra.util.ValueHolder;

public enum AuthenticationFactor implements ValueHolder<Integer> {
    Barcode(1);

    private final int value;

    AuthenticationFactor(int value) {
        this.value = value;
    }

    @Override
    public Integer getValue() {
        return value;
    }
}
