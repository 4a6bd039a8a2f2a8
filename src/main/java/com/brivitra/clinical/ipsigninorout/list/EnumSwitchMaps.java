/*
 * Holds lookup tables for switches over TimeSelectionDialog.TimeField,
 * SignInFormValidator.TimeValidation and SignInFormValidator.FormError. Each table is indexed by a
 * constant's ordinal and gives a case number. Every array is sized from values().length, so each
 * ordinal has a slot. Slots that are never assigned keep the value 0, so switches on those
 * constants fall to their default branch. For example, END_TIME's slot holds 2.
 */
package com.brivitra.clinical.ipsigninorout.list;

/**
 * Switch maps from enum ordinals to case indices.
 */
public final class EnumSwitchMaps {
    /**
     * Created at its declaration, which runs before the static block fills it.
     */
    public static final int[] $SwitchMap$com$epic$clinical$ipsigninorout$list$TimeSelectionDialog$TimeField = new int[TimeSelectionDialog.TimeField.values().length];
    public static final int[] $SwitchMap$com$epic$clinical$ipsigninorout$list$SignInFormValidator$TimeValidation;
    /**
     * Differs from the previous map only in also giving END_TIME_IS_BEFORE_START_TIME the case 2;
     * the previous map gives only VALID a case.
     */
    public static final int[] $SwitchMap$com$epic$clinical$ipsigninorout$list$SignInFormValidator$TimeValidation$;
    public static final int[] $SwitchMap$com$epic$clinical$ipsigninorout$list$SignInFormValidator$FormError;

    static {
        $SwitchMap$com$epic$clinical$ipsigninorout$list$TimeSelectionDialog$TimeField[TimeSelectionDialog.TimeField.START_TIME.ordinal()] = 1;
        $SwitchMap$com$epic$clinical$ipsigninorout$list$TimeSelectionDialog$TimeField[TimeSelectionDialog.TimeField.END_TIME.ordinal()] = 2;
        $SwitchMap$com$epic$clinical$ipsigninorout$list$SignInFormValidator$TimeValidation = new int[SignInFormValidator.TimeValidation.values().length];
        SignInFormValidator.TimeValidation valid = SignInFormValidator.TimeValidation.VALID;
        $SwitchMap$com$epic$clinical$ipsigninorout$list$SignInFormValidator$TimeValidation[valid.ordinal()] = 1;
        $SwitchMap$com$epic$clinical$ipsigninorout$list$SignInFormValidator$TimeValidation$ = new int[SignInFormValidator.TimeValidation.values().length];
        $SwitchMap$com$epic$clinical$ipsigninorout$list$SignInFormValidator$TimeValidation$[valid.ordinal()] = 1;
        $SwitchMap$com$epic$clinical$ipsigninorout$list$SignInFormValidator$TimeValidation$[SignInFormValidator.TimeValidation.END_TIME_IS_BEFORE_START_TIME.ordinal()] = 2;
        $SwitchMap$com$epic$clinical$ipsigninorout$list$SignInFormValidator$FormError = new int[SignInFormValidator.FormError.values().length];
        // FormError constants NONE to END_TIME_NULL get cases 1 to 5; any other constant stays 0.
        $SwitchMap$com$epic$clinical$ipsigninorout$list$SignInFormValidator$FormError[SignInFormValidator.FormError.NONE.ordinal()] = 1;
        $SwitchMap$com$epic$clinical$ipsigninorout$list$SignInFormValidator$FormError[SignInFormValidator.FormError.CONTACT_NUMBER_ERROR.ordinal()] = 2;
        $SwitchMap$com$epic$clinical$ipsigninorout$list$SignInFormValidator$FormError[SignInFormValidator.FormError.CONTACT_INFO_IS_REQUIRED.ordinal()] = 3;
        $SwitchMap$com$epic$clinical$ipsigninorout$list$SignInFormValidator$FormError[SignInFormValidator.FormError.ROLE_EMPTY.ordinal()] = 4;
        $SwitchMap$com$epic$clinical$ipsigninorout$list$SignInFormValidator$FormError[SignInFormValidator.FormError.END_TIME_NULL.ordinal()] = 5;
    }
}
