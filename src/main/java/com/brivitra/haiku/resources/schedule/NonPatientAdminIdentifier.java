/*
 * Names one non-patient admin time entry of the schedule (NonPatientAdminInfoEntity): the employee
 * whose time it is, the day and the admin's unique ID.
 */
package com.brivitra.haiku.resources.schedule;

import com.brivitra.switchboard.Identifier;

import java.util.Date;

public final class NonPatientAdminIdentifier extends Identifier
{
    /**
     * Date is mutable; copy clones it, but the constructor and Builder store the reference they
     * are given.
     */
    public final Date date;
    public final String empID;
    public final String adminUUID;

    /**
     * The constructor is private, so instances come from Builder.build.
     */
    private NonPatientAdminIdentifier(Date date, String empID, String adminUUID)
    {
        super(date, empID, adminUUID);
        this.date = date;
        this.empID = empID;
        this.adminUUID = adminUUID;
    }

    @Override
    public String getURI()
    {
        // The date is not part of the URI, so identifiers that differ only in date have the same
        // URI.
        return "/user/" + empID + "/schedule/admin/" + adminUUID;
    }

    @Override
    public NonPatientAdminIdentifier copy()
    {
        // The Date is cloned so the copy does not share a mutable object with this identifier, and
        // a null date stays null.
        return new NonPatientAdminIdentifier(date == null ? null : new Date(date.getTime()), empID, adminUUID);
    }

    /**
     * Fields left unset stay null, and build performs no checks, so an unset empID or adminUUID
     * appears as "null" in the URI.
     */
    public static final class Builder
    {
        private Date date;
        private String empID;
        private String adminUUID;

        public Builder setDate(Date date)
        {
            this.date = date;
            return this;
        }

        public Builder setEmpId(String empID)
        {
            this.empID = empID;
            return this;
        }

        public Builder setAdminUuid(String adminUUID)
        {
            this.adminUUID = adminUUID;
            return this;
        }

        public NonPatientAdminIdentifier build()
        {
            return new NonPatientAdminIdentifier(date, empID, adminUUID);
        }
    }
}
