/*
 * Enumerates task kinds, pairing each stable integer code with a color and three icon resources
 * for the normal, high-priority and completed states.
 */
package com.brivitra.clinical.brain.model;

import com.brivitra.clinical.brain.BrainColorIds;
import com.brivitra.clinical.brain.DrawableRes;
import com.brivitra.util.ValueHolder;

public enum TaskType implements ValueHolder<Integer> {
    /**
     * Unknown passes 0 for every resource, where the other types name real color and icon
     * resources.
     */
    Unknown(0, 0, 0, 0, 0),
    Administration(1, BrainColorIds.task_administration, DrawableRes.ic_administration, DrawableRes.ic_administration_high_priority, DrawableRes.ic_administration_complete),
    Lab(2, BrainColorIds.task_lab, DrawableRes.ic_lab, DrawableRes.ic_lab_high_priority, DrawableRes.ic_lab_complete),
    Flowsheets(3, BrainColorIds.task_flowsheets, DrawableRes.ic_flowsheets, DrawableRes.ic_flowsheets_high_priority, DrawableRes.ic_flowsheets_complete),
    WorkList(4, BrainColorIds.task_work_list, DrawableRes.ic_work_list, DrawableRes.ic_work_list_high_priority, DrawableRes.ic_work_list_complete);

    private final int _value;
    private final int _color;
    private final int _icon;
    private final int _highPriorityIcon;
    private final int _completeIcon;

    /**
     * Arguments come in the order value, color, normal icon, high-priority icon, complete icon.
     * Swapping two of them would silently show the wrong icon.
     */
    private TaskType(int value, int color, int icon, int highPriorityIcon, int completeIcon) {
        this._value = value;
        this._color = color;
        this._icon = icon;
        this._highPriorityIcon = highPriorityIcon;
        this._completeIcon = completeIcon;
    }

    public int getColor() {
        return this._color;
    }

    public int getCompleteIcon() {
        return this._completeIcon;
    }

    public int getHighPriorityIcon() {
        return this._highPriorityIcon;
    }

    public int getIcon() {
        return this._icon;
    }

    /**
     * The comparator orders tasks by this code when no event type applies, so Administration (1)
     * sorts before Lab (2).
     */
    @Override
    public Integer getValue() {
        return this._value;
    }
}
