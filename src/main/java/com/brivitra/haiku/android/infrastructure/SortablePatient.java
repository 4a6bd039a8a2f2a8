/*
 * What a patient list sorts its rows by: name, birth date, location and service unit, record
 * number, the next lab draw and the next task due, and the value of a status column by its type.
 */
package com.brivitra.haiku.android.infrastructure;

import java.util.Date;

public interface SortablePatient {
    Date getDateOfBirth();

    String getLocation();

    String getName();

    Double getNextDrawTime();

    String getMrn();

    String getServiceUnit();

    Integer getStatusValue(int typeValue);

    Date getTimeNextDue();
}
