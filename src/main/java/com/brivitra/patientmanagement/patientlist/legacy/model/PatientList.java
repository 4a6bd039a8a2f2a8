/*
 * A patient list or list folder as the legacy list service returns it: its id, name, parent, the
 * prefix telling system lists from user lists, and the user's access level on it.
 */
package com.brivitra.patientmanagement.patientlist.legacy.model;

import java.io.Serializable;

public class PatientList implements Serializable {
    private String _id;
    private String _name;
    private String _parentId;
    private String _prefix;
    private String _accLevel;

    public String getId() { return _id; }

    public String getName() { return _name; }

    public String getParentId() { return _parentId; }

    public String getPrefix() { return _prefix; }

    public String getAccLevel() { return _accLevel; }
}
