/*
 * Shows an unread count as a tinted bubble that hides itself when there is nothing to count. The
 * layout is inflated in the constructor, so setBadge can be called right after construction.
 */
package com.brivitra.clinical.securechat.conversationlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitra.clinical.securechat.LayoutIds;
import com.brivitra.clinical.securechat.StringIds;
import com.brivitra.clinical.securechat.ThemeAttrs;
import com.brivitra.clinical.securechat.ViewIds;
import com.brivitra.clinical.securechat.conversation.ViewTints;

import androidx.appcompat.widget.ThemeUtils;

public class BadgeView extends RelativeLayout {
    private TextView countText;
    public BadgeView(Context context, AttributeSet attributes) {

        super(context, attributes);
        initView();
    }

    private void initView(){
        RelativeLayout.inflate(getContext(), LayoutIds.badge_view, this);
        countText = (TextView) findViewById(ViewIds.badge_count);
        // mutate gives this view its own drawable state, so the tint applied next does not change
        // other views that share the same background.
        countText.getBackground().mutate();
        ViewTints.tintBackground(countText, ThemeUtils.getThemeAttrColor(getContext(), ThemeAttrs.accentColor));
    }

    /**
     * Counts from 1 to 99 show the number, larger counts show the overflow string, and zero or
     * negative hides the badge; 150 shows overflow, 0 gives GONE.
     */
    public void setBadge(int count) {

        if (count > 0) {
            if (count > 99) {
                countText.setText(getResources().getString(StringIds.badge_overflow));
            }else {
                countText.setText(String.valueOf(count));
            }
            setVisibility(VISIBLE);
        }else {
            setVisibility(GONE);
        }
    }
}
