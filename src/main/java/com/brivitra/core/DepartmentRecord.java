/*
 * The department a user works in, as the server names it.
 */
package com.brivitra.core;

import java.io.Serializable;

public class DepartmentRecord implements Serializable {
    private String ID;
    private String Name;

    public DepartmentRecord() {
    }

    public DepartmentRecord(String id, String name) {
        this.ID = id;
        this.Name = name;
    }

    public String getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }
}
