/*
 * One entry of a preference list: its ID, its name and the procedure it charges.
 */
package com.brivitra.chargecapture.model;

import java.io.Serializable;

public class PrefListItem implements Serializable {
    private String _id;
    private String _name;
    private Procedure _procedure;

    public String getID() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public Procedure getProcedure() {
        return _procedure;
    }
}
