/*
 * The patient of a message above its details: the patient's name and demographics, and when not
 * compact also the patient's tooltip title and details.
 */
package com.brivitra.inbasket;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The view is built in code from the four argument strings, with no XML layout behind it.
 */
public class PatientInfoFragment extends Fragment {
    private static final String ARG_TOOLTIP_TITLE = "TooltipTitle";
    private static final String ARG_TOOLTIP_DETAILS = "TooltipDetails";
    private static final String ARG_DISPLAY_NAME = "DisplayName";
    private static final String ARG_DEMOGRAPHICS = "Demographics";

    /**
     * The flag is not stored in the arguments or saved state. A fragment that the system recreates
     * therefore starts with it false and shows all four lines.
     */
    private boolean compact;

    public static Bundle createArguments(String tooltipTitle, String tooltipDetails, String displayName, String demographics) {
        Bundle args = new Bundle();
        args.putString(ARG_TOOLTIP_TITLE, tooltipTitle);
        args.putString(ARG_TOOLTIP_DETAILS, tooltipDetails);
        args.putString(ARG_DISPLAY_NAME, displayName);
        args.putString(ARG_DEMOGRAPHICS, demographics);
        return args;
    }

    /** The patient without tooltip data (empty title and details). */
    public static Bundle createBasicArguments(String tooltipTitle, String tooltipDetails, String displayName, String demographics) {
        // This builds the same bundle as createArguments, from the same four values.
        return createArguments(tooltipTitle, tooltipDetails, displayName, demographics);
    }

    /**
     * The flag is read only when onCreateView builds the view. Call this before the fragment is
     * shown, because setting it later does not rebuild the lines.
     */
    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws IllegalStateException when the fragment was added without a
        // bundle, so always give it one made by createArguments.
        Bundle args = requireArguments();
        LinearLayout layout = new LinearLayout(requireContext());
        // The vertical orientation stacks the lines in the order they are added. The name comes
        // first, then demographics, then the tooltip title and details when the fragment is not
        // compact.
        layout.setOrientation(LinearLayout.VERTICAL);
        addLine(layout, args.getString(ARG_DISPLAY_NAME));
        addLine(layout, args.getString(ARG_DEMOGRAPHICS));
        if (!compact) {
            addLine(layout, args.getString(ARG_TOOLTIP_TITLE));
            addLine(layout, args.getString(ARG_TOOLTIP_DETAILS));
        }
        return layout;
    }

    /**
     * A null or empty string adds no TextView, so a missing value leaves no blank row. For
     * example, a compact patient with no demographics shows just the name line.
     */
    private static void addLine(LinearLayout layout, String text) {
        if (!TextUtils.isEmpty(text)) {
            TextView view = new TextView(layout.getContext());
            view.setText(text);
            layout.addView(view);
        }
    }
}
