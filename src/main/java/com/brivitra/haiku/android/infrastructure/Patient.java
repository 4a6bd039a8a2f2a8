/*
 * The patient whose chart is open, as the app carries it between screens: the ID and DAT the
 * server's commands take, names and demographics for banners and tooltips, and the admission and
 * service-unit details some workflows read. A plain serializable bean.
 */
package com.brivitra.haiku.android.infrastructure;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable so that a whole patient can ride in an Intent extra or a Bundle. Every field is a
 * String, a Date or a boolean, and all of those serialize.
 */
public class Patient implements Serializable {
    private String id;
    private String dat;
    private String name;
    private String legalName;
    private String age;
    private String sex;
    private String sexCat;
    private String genderTitle;
    private String genderAbbreviation;
    private boolean deceased;
    private String mrn;
    private String address;
    private String primaryDiagnosis;
    private String attendingPhysician;
    private String inpId;
    private String serviceUnit;
    private String serviceUnitID;
    private Date admissionInstant;
    private Date dateOfBirth;
    private String tooltipTitle;
    private String tooltipDetails;
    /**
     * Starts true, so a patient built by either constructor counts as current until
     * setUpToDate(false) is called.
     */
    private boolean upToDate = true;

    /**
     * Leaves every field null or false, except upToDate.
     */
    public Patient() {
    }

    /**
     * All but the last parameter are Strings, and age comes before id, so a call that swaps
     * arguments still compiles. The MRN, tooltip, admission and service-unit fields stay null
     * here.
     */
    public Patient(String age, String id, String dat, String name, String legalName, String sex, String sexCat,
                   String genderTitle, String genderAbbreviation, boolean deceased) {
        this.age = age;
        this.id = id;
        this.dat = dat;
        this.name = name;
        this.legalName = legalName;
        this.sex = sex;
        this.sexCat = sexCat;
        this.genderTitle = genderTitle;
        this.genderAbbreviation = genderAbbreviation;
        this.deceased = deceased;
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    /**
     * Both setter spellings write the same id field, so changes made through setId pass through
     * setID.
     */
    public void setId(String id) {
        setID(id);
    }

    public String getDAT() {
        return dat;
    }

    public void setDAT(String dat) {
        this.dat = dat;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLegalName() {
        return legalName;
    }

    public String getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }

    public String getSexCat() {
        return sexCat;
    }

    public String getGenderTitle() {
        return genderTitle;
    }

    public String getGenderAbbreviation() {
        return genderAbbreviation;
    }

    /**
     * Set only through the ten-argument constructor, because no setter exists for it.
     */
    public boolean isDeceased() {
        return deceased;
    }

    public void setMrn(String mrn) {
        this.mrn = mrn;
    }

    public String getMrn() {
        return mrn;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPriDx(String primaryDiagnosis) {
        this.primaryDiagnosis = primaryDiagnosis;
    }

    public String getAttendingPhysician() {
        return attendingPhysician;
    }

    public void setAttendingPhysician(String attendingPhysician) {
        this.attendingPhysician = attendingPhysician;
    }

    public String getINPId() {
        return inpId;
    }

    public String getServiceUnit() {
        return serviceUnit;
    }

    public String getServiceUnitID() {
        return serviceUnitID;
    }

    public Date getAdmissionInstant() {
        return admissionInstant;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    /**
     * The date of birth as the user's settings write dates; empty when it is not known.
     */
    public String getDobString(DateFormatter formatter) {
        // A null date returns "" without calling the formatter, so a caller can add this line
        // whether or not the birth date is known. For example, a patient made by the no-argument
        // constructor always gives "".
        return dateOfBirth != null ? formatter.formatDate(dateOfBirth) : "";
    }

    public String getTooltipTitle() {
        return tooltipTitle;
    }

    public void setTooltipTitle(String tooltipTitle) {
        this.tooltipTitle = tooltipTitle;
    }

    public String getTooltipDetails() {
        return tooltipDetails;
    }

    public void setTooltipDetails(String tooltipDetails) {
        this.tooltipDetails = tooltipDetails;
    }

    /**
     * False once the chart's data is known to be older than the server's.
     */
    public boolean isUpToDate() {
        return upToDate;
    }

    public void setUpToDate(boolean upToDate) {
        this.upToDate = upToDate;
    }
}
