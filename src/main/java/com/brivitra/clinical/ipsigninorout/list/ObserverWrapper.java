/*
 * Adapts a Kotlin Function1 to a lifecycle Observer and passes every value it receives to that
 * function unchanged.
 */
package com.brivitra.clinical.ipsigninorout.list;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;

final class ObserverWrapper implements Observer {
    private final Function1 callback;

    ObserverWrapper(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onChanged(Object value) {
        this.callback.invoke(value);
    }
}
