/*
 * The multistep order a specimen collection task belongs to, as LoadSpecimenCollection returns
 * it and the MS order calls send it back.
 */
package com.brivitra.clinical.model.worklist;

import java.io.Serializable;

public class Order implements Serializable {
    private String _taskID;

    public String getTaskID() {
        return _taskID;
    }
}
