/*
 * Abstract fragment base that adds only a protected started flag.
 */
package com.brivitra.clinical.mar.medadmin.doseRate;

import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

public abstract class ValidationFragmentBase<T, Host> extends BaseFragment<T, Host> {
    protected boolean started;
}
