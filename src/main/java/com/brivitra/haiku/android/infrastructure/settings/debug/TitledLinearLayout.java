/*
 * Base LinearLayout that shows a stored title string in a child text view and hands out a typed
 * content child, both found by their ids once inflation is done. The title lives in a field and is
 * pushed to the text view in onFinishInflate and again on each setTitleText, so a title set before
 * inflation still appears once the children exist.
 */
package com.brivitra.haiku.android.infrastructure.settings.debug;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.haiku.android.ViewIds;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public abstract class TitledLinearLayout<ContentView extends View> extends LinearLayout
{
    /**
     * Shown by onFinishInflate unless setTitleText replaces it first.
     */
    private String titleText = "BCMA Status";

    public TitledLinearLayout(Context context, AttributeSet attr, int defStyleAttr)
    {
        super(context, attr, defStyleAttr);
    }

    public final String getTitleText()
    {
        return titleText;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        getTitleView().setText(titleText);
    }

    public final void setTitleText(String titleText)
    {
        this.titleText = titleText;

        // Failures updating the title view are ignored; the text is still kept for the next inflation
        try
        {
            if (findViewById(ViewIds.title) == null)
            {
                return;
            }
            getTitleView().setText(titleText);
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Finds the title view on first access only and reuses that result afterwards, so that first
     * access must come after the children exist.
     */
    private final Lazy<TextView> titleViewLazy = LazyKt.lazy(new Function0<TextView>()
    {
        @Override
        public TextView invoke()
        {
            return findViewById(ViewIds.title);
        }
    });
    private final TextView getTitleView()
    {
        return titleViewLazy.getValue();
    }

    /**
     * Same one-time lookup as the title view; getContentView casts the found child to ContentView,
     * so the child with this id must be of that type.
     */
    private final Lazy<ContentView> contentViewLazy = LazyKt.lazy(new Function0<ContentView>()
    {
        @Override
        public ContentView invoke()
        {
            return findViewById(ViewIds.content);
        }
    });
    public final ContentView getContentView()
    {
        return contentViewLazy.getValue();
    }
}
