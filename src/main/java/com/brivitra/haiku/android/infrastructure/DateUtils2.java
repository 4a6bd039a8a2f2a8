/*
 * The regional settings taken from the device: the locale of the context it is built on.
 */
package com.brivitra.haiku.android.infrastructure;

import android.content.Context;

public class DateUtils2 extends DateFormatter {
    public DateUtils2(Context context) {
        super(context.getResources().getConfiguration().getLocales().get(0));
    }
}
