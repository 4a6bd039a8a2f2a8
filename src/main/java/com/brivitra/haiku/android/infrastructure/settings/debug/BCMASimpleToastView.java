/*
 * The status toast of the patient scan state in debug builds: the title view shows the status
 * title and the content text view shows the status message.
 */
package com.brivitra.haiku.android.infrastructure.settings.debug;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BCMASimpleToastView extends TitledLinearLayout<TextView>
{
    public BCMASimpleToastView(Context context, AttributeSet attr)
    {
        super(context, attr, 0);
    }

    public void setMessageText(String messageText)
    {
        getContentView().setText(messageText);
    }
}
