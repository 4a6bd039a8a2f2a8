/*
 * One component's value in a result, as a results grid cell shows it: the displayed value, its
 * flag (abbreviation shown beside the value, category value telling how abnormal it is), whether
 * the flag icon is hidden or the flag has a custom label, a comment, an edit status, and the
 * reference range, which differs from the component's usual one when the two are not the same.
 */
package com.brivitra.clinical.solberen.command;

import android.text.TextUtils;

import com.brivitra.model.CategoryValue;

public class ResultValueCell {
    public String ComponentID;
    public String DisplayValue;
    public CategoryValue Flag;
    public boolean HideFlagIcon;
    public boolean CustomFlagLabel;
    public String DisplayComment;
    public String EditStatus;
    public String ReferenceRange;
    public String StandardReferenceRange;

    public String getComponentID() {
        return ComponentID;
    }

    public String getDisplayValue() {
        return DisplayValue;
    }

    public CategoryValue getFlag() {
        return Flag != null ? Flag : new CategoryValue("", "");
    }

    public String getFlagFromCategoryValue() {
        return getFlag().getValue();
    }

    public boolean getHideFlagIcon() {
        return HideFlagIcon;
    }

    public boolean hasCustomFlagLabel() {
        return CustomFlagLabel;
    }

    public String getDisplayComment() {
        return DisplayComment;
    }

    public boolean hasDisplayComment() {
        return !TextUtils.isEmpty(DisplayComment);
    }

    public boolean hasEditStatus() {
        return !TextUtils.isEmpty(EditStatus);
    }

    public String getReferenceRange() {
        return ReferenceRange;
    }

    public boolean referenceRangeDiffers() {
        return !TextUtils.isEmpty(ReferenceRange) && !ReferenceRange.equals(StandardReferenceRange);
    }
}
