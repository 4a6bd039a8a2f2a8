/*
 * One container a specimen is collected in: its ID (what a container label's scan matches) and
 * its description.
 */
package com.brivitra.clinical.model.worklist;

import java.io.Serializable;

public class SpecimenContainer implements Serializable {
    private String _containerID;
    private String _containerDescription;

    public String getContainerID() {
        return _containerID;
    }

    public String getContainerDescription() {
        return _containerDescription;
    }
}
