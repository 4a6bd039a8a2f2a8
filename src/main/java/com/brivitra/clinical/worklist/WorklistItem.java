/*
 * Plain mutable record of a Task, its TaskInstance, a label, the associated views and a selection
 * flag; views starts as an empty list and selected starts as false.
 */
package com.brivitra.clinical.worklist;

import android.view.View;

import com.brivitra.clinical.model.worklist.Task;
import com.brivitra.clinical.model.worklist.TaskInstance;

import java.io.Serializable;
import java.util.ArrayList;

public class WorklistItem implements Serializable {
    public Task task;
    public TaskInstance taskInstance;
    public String label;
    public ArrayList<View> views = new ArrayList<>();
    public boolean selected = false;
}
