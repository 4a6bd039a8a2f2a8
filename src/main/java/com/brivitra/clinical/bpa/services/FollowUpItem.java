/*
 * A follow-up of an advisory shown in its follow-up list: its action type and parameters, and the
 * icon the type shows (an order removal shows the removal icon) with the icon's spoken name.
 */
package com.brivitra.clinical.bpa.services;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

import app.bpa.BpaIcons;
import app.bpa.BpaStrings;

public abstract class FollowUpItem
{
    public abstract ActionType getType();

    public abstract void setType(ActionType type);

    public abstract HashMap<String, String> getParameters();

    public abstract void setParameters(HashMap<String, String> parameters);

    public Drawable getIcon(Context context)
    {
        return getType() == ActionType.REMOVE_ORDER ? ContextCompat.getDrawable(context, BpaIcons.removeOrder) : null;
    }

    public String getAccessibleIconName(Context context)
    {
        return getType() == ActionType.REMOVE_ORDER ? context.getString(BpaStrings.remove_order_icon_name) : null;
    }
}
