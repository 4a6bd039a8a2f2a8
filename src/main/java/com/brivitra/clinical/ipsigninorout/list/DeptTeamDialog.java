/*
 * The department or team picker of the groupers screen: a record search of the type its
 * arguments name; the chosen record goes to the parent fragment (a ViewModelFactory).
 */
package com.brivitra.clinical.ipsigninorout.list;

import com.brivitra.clinical.ipsigninorout.StringIds;
import com.brivitra.core.Record;
import com.brivitra.haiku.android.infrastructure.search.GoalViewHolder;
import com.brivitra.haiku.android.text.ActivityServiceLocator;

public final class DeptTeamDialog extends GoalViewHolder<Record> {

    @Override
    protected String getHintText() {
        return getString(StringIds.dept_team_search_hint);
    }

    @Override
    public void onRecordSelected(Record record) {
        super.onRecordSelected(record);
        ViewModelFactory host = ActivityServiceLocator.findCallback(this, ViewModelFactory.class);
        if (host != null) {
            host.onGrouperSelected(record);
        }
        dismiss();
    }
}
