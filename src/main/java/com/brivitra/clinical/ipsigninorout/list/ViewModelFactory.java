/*
 * The screen that adds a department or team to the sign-in list: it shows the picker, and the
 * picker hands back the chosen record.
 */
package com.brivitra.clinical.ipsigninorout.list;

import com.brivitra.core.Record;

public interface ViewModelFactory {
    void showDeptOrTeamPicker();

    void onGrouperSelected(Record grouper);
}
