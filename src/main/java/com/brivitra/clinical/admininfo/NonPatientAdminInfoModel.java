/*
 * What the non-patient admin time page is opened with: the admin's day, employee and unique ID,
 * the schedule's category lists, and whether the entry may only be viewed.
 */
package com.brivitra.clinical.admininfo;

import com.brivitra.haiku.resources.schedule.CategoryListsEntity;

import java.io.Serializable;
import java.util.Date;

public class NonPatientAdminInfoModel implements Serializable {
    private final Date date;
    private final String empID;
    private final String adminUUID;
    private final CategoryListsEntity categoryLists;
    private final boolean readOnly;

    public NonPatientAdminInfoModel(Date date, String empID, String adminUUID, CategoryListsEntity categoryLists, boolean readOnly) {
        this.date = date;
        this.empID = empID;
        this.adminUUID = adminUUID;
        this.categoryLists = categoryLists;
        this.readOnly = readOnly;
    }

    public Date getDate() {
        return date;
    }

    public String getEmpID() {
        return empID;
    }

    public String getAdminUUID() {
        return adminUUID;
    }

    public CategoryListsEntity getCategoryLists() {
        return categoryLists;
    }

    public boolean isReadOnly() {
        return readOnly;
    }
}
