/*
 * Where a provider photo is stored. The loader fetches only Blob and DirectAddress, and rejects
 * Local and ImageLibrary.
 */
package com.brivitra.haiku.android.providerphotos;

import com.brivitra.util.ValueHolder;

public enum ImageLocation implements ValueHolder<Integer> {
    DirectAddress(0),
    Local(1),
    Blob(2),
    ImageLibrary(3);

    /**
     * The integer is exposed through ValueHolder, separate from the declaration order.
     */
    ImageLocation(int value) {
        this._value = value;
    }
    private int _value;

    public Integer getValue() {
        return _value;
    }

}
