/*
 * A flowsheet value filed with an admin (an admin's FiledFloValues): its time.
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;
import java.util.Date;

public class FiledFSValue implements Serializable {
    private Date time;

    public Date getTime() {
        return time;
    }
}
