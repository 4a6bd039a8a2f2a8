/*
 * The jump rules of a simple template's group: a group is documented as a chain of rows. The
 * chain starts at the group's first row; the answer in each row picks the row's cascading group
 * that it matches, whose jump row comes next, or whose terminate flag ends the group. The chain
 * stops at the first row without an answer or without a matching jump, and never visits a row
 * twice.
 */
package com.brivitra.clinical.flowsheets.simple;

import android.text.TextUtils;

import com.brivitra.clinical.flowsheets.cascade.CascadingEvaluator;
import com.brivitra.haiku.resources.flowsheets.CascadingGroupEntity;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.TemplateEntity;

import java.util.ArrayList;
import java.util.List;

public final class SimpleTemplateGroupFragment {
    private static final CascadingEvaluator evaluator = new CascadingEvaluator();

    private SimpleTemplateGroupFragment() {
    }

    public static List<String> getJumpChainRowIds(String firstRowId, List<ItemEntity> rowItems, TemplateEntity template) {
        List<String> chain = new ArrayList<>();
        String rowId = firstRowId;
        while (rowId != null && !chain.contains(rowId)) {
            chain.add(rowId);
            CascadingGroupEntity jump = answeredGroup(rowId, rowItems, template);
            rowId = jump == null || jump.terminateJumping ? null : rowIdOfFloId(jump.jumpFloId, template);
        }
        return chain;
    }

    public static boolean endsWithTerminatingJump(List<String> rowIds, List<ItemEntity> rowItems, TemplateEntity template) {
        if (rowIds.isEmpty()) {
            return false;
        }
        CascadingGroupEntity jump = answeredGroup(rowIds.get(rowIds.size() - 1), rowItems, template);
        return jump != null && jump.terminateJumping;
    }

    // The first cascading group of the row that its answer matches; null when unanswered or none.
    private static CascadingGroupEntity answeredGroup(String rowId, List<ItemEntity> rowItems, TemplateEntity template) {
        RowEntity row = TemplateEntity.getBaseRowDefWithRowID(template, rowId);
        ItemEntity item = ItemEntity.itemWithRowID(rowItems, rowId);
        if (row == null || item == null || TextUtils.isEmpty(item.value)) {
            return null;
        }
        List<CascadingGroupEntity> groups = evaluator.findMatchingGroups(row, item.value);
        return groups.isEmpty() ? null : groups.get(0);
    }

    private static String rowIdOfFloId(String floId, TemplateEntity template) {
        if (floId == null || template.baseRowDefs == null) {
            return null;
        }
        for (RowEntity row : template.baseRowDefs) {
            if (floId.equals(row.floId)) {
                return row.rowId;
            }
        }
        return null;
    }
}
