/*
 * Plain holder for a unit's label code, donor identity and contact details, site, comment and
 * three dates, with a setter and a getter per field and no logic or validation. Fields start null,
 * and values are stored exactly as passed, so empty strings and nulls are kept as given.
 */
package app.donation.model;

import java.util.Date;

public class UnitDetails {

    /**
     * No format checks are made on any of these, including phone, email and postal code.
     */
    private String labelCode;
    private String donorName;
    private String donorId;
    private String address;
    private String city;
    private String region;
    private String country;
    private String phone;
    private String email;
    private String postalCode;
    private String site;
    private String comment;
    private String unitNumber;

    /**
     * The setters store Date references without copying, so changing a Date after passing it in
     * changes the value read back here.
     */
    private Date manufactureDate;
    private Date receivedDate;
    private Date testDate;

    public void setLabelCode(String code) {
        labelCode = code;
    }

    public void setManufactureDate(Date date) {
        manufactureDate = date;
    }

    public void setDonorName(String name) {
        donorName = name;
    }

    public void setDonorId(String id) {
        donorId = id;
    }

    public void setSite(String s) {
        site = s;
    }

    public void setReceivedDate(Date date) {
        receivedDate = date;
    }

    public void setAddress(String a) {
        address = a;
    }

    public void setPhone(String p) {
        phone = p;
    }

    public void setEmail(String value) {
        email = value;
    }

    public void setCity(String value) {
        city = value;
    }

    public void setRegion(String value) {
        region = value;
    }

    public void setCountry(String value) {
        country = value;
    }

    public void setPostalCode(String value) {
        postalCode = value;
    }

    public void setTestDate(Date date) {
        testDate = date;
    }

    public void setComment(String value) {
        comment = value;
    }

    public void ignoreLegacyField(String text) {

    }

    /**
     * The getters return the stored references directly, and they return null when the matching
     * setter was never called.
     */
    public String getLabelCode() {
        return labelCode;
    }

    public Date getManufactureDate() {
        return manufactureDate;
    }

    public String getDonorName() {
        return donorName;
    }

    public String getDonorId() {
        return donorId;
    }

    public String getSite() {
        return site;
    }

    public Date getReceivedDate() {
        return receivedDate;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    public String getCountry() {
        return country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public Date getTestDate() {
        return testDate;
    }

    public String getComment() {
        return comment;
    }

    public String getUnitNumber() {
        return unitNumber;
    }

    public void setUnitNumber(String unitNumber) {
        this.unitNumber = unitNumber;
    }

    // --- a blood result (unit) of the lookup: whose it is and the server's note on it (its product
    // code and registration number are the email and donor ID the result matcher reads them as)

    private String eptId;
    private String eptDat;
    private String message;

    public String getEptId() {
        return eptId;
    }

    public String getEptDat() {
        return eptDat;
    }

    public String getMessage() {
        return message;
    }
}
