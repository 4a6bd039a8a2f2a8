/*
 * The outcomes of checking the sign-in form: of its shift times, and of the form as a whole.
 */
package com.brivitra.clinical.ipsigninorout.list;

public final class SignInFormValidator {
    private SignInFormValidator() {
    }

    public enum TimeValidation {
        VALID,
        END_TIME_IS_BEFORE_START_TIME
    }

    public enum FormError {
        NONE,
        CONTACT_NUMBER_ERROR,
        CONTACT_INFO_IS_REQUIRED,
        ROLE_EMPTY,
        END_TIME_NULL
    }
}
