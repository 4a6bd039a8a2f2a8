/*
 * Builds one display string per page fragment type from session data. buildLabels walks the given
 * types in order, and labelFor picks a FlowsheetsStrings resource by type, filling in a count of
 * the session's LDAs when the resource takes one.
 */
package com.brivitra.clinical.flowsheets;

import android.content.Context;

import com.brivitra.clinical.flowsheets.datagrid.DataValidateFragment;
import com.brivitra.clinical.flowsheets.gateway.FlowsheetsPageFragment;
import com.brivitra.clinical.flowsheets.ldadoc.avatar.LdaAvatarFragment;
import com.brivitra.clinical.flowsheets.ldadoc.wounds.WoundsFragment;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;

import java.util.ArrayList;
import java.util.List;

public class FlowsheetLabelBuilder {
    /**
     * The labels match pageFragmentTypes one to one and in the same order. With a null context the
     * list is empty rather than partially filled.
     */
    public static List<String> buildLabels(FlowsheetsSession session, Context context, ArrayList<Class<? extends FlowsheetsPageFragment>> pageFragmentTypes) {
        List<String> labels = new ArrayList<>();
        if (context != null) {

            for ( Class<? extends FlowsheetsPageFragment> pageFragment: pageFragmentTypes) {
                labels.add(labelFor(session, context, pageFragment));
            }
        }
        return labels;
    }

    private static String labelFor(FlowsheetsSession session, Context context, Class<? extends FlowsheetsPageFragment> pageFragment) {
        if (pageFragment.equals(LdaAvatarFragment.class)) {
            // The avatar page checks session security first, so a session without access gets the
            // denied label and no count. session and its security object must both be non-null.
            if (!session.getFsSecurity().allowedAccess) {
                return context.getString(FlowsheetsStrings.ldaAccessDeniedLabel);
            } else {
                int ldaCount = session.getLDAs() != null ? session.getLDAs().size() : 0;
                return context.getString(FlowsheetsStrings.ldaCountLabel, ldaCount);
            }
        } else if (pageFragment.equals(WoundsFragment.class)) {
            // The wounds label counts all of the session's LDAs with no security check, and a null
            // LDA list counts as 0.
            Integer ldaCount = session.getLDAs() != null ? session.getLDAs().size() : 0;
            return context.getString(FlowsheetsStrings.woundsCountLabel, ldaCount);
        } else if (pageFragment.equals(DataValidateFragment.class)) {
            return context.getString(FlowsheetsStrings.dataValidateLabel);
        } else {
            return context.getString(FlowsheetsStrings.defaultPageLabel);
        }

    }
}
