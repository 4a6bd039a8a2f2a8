/*
 * What a scanned blood label barcode holds. The ISBT 128 types carry the data identifier that
 * starts the barcode and the length of the data content that follows it (0: any non-empty
 * length); a product code may also start with "&<", and a DIN starts with '=' and a letter or digit that begins no other identifier. The
 * Codabar types are told apart by their content alone (BarcodeParser).
 */
package app.donation.model;

public enum BarcodeType {
    Unknown(null, 0),
    IsbtDIN("=", 15),
    IsbtBloodGroup("=%", 4),
    IsbtProductCode("=<", 8),
    IsbtExpirationDate("=>", 6),
    IsbtExpirationDateTime("&>", 10),
    IsbtCollectionDate("=*", 6),
    IsbtCollectionDateTime("&*", 10),
    IsbtDS008("=}", 6),
    IsbtDS010("&(", 5),
    IsbtDS012("=\\", 18),
    IsbtDS014("&{", 18),
    IsbtDS015("=[", 18),
    IsbtDS016("=\"", 18),
    IsbtDS017("=)", 10),
    IsbtDS018("&)", 10),
    IsbtCompoundMessage("=+", 0),
    IsbtDS024("=#", 10),
    IsbtDS025("&#", 0),
    IsbtDS027("&\"", 18),
    IsbtDS029("&$", 0),
    IsbtDS030("&%", 0),
    IsbtDS032("=,", 6),
    IsbtDS034("=/", 16),
    IsbtDS035("&,1", 18),
    IsbtDS036("&,2", 18),
    IsbtDS037("&,3", 16),
    CodabarWBN(null, 0),
    CodabarProductCode(null, 0),
    CodabarRegistrationNumber(null, 0),
    CodabarBloodGroup(null, 0),
    CodabarExpirationDate(null, 0),
    CodabarCollectionDate(null, 0),
    CodabarAmbiguousUnitProduct(null, 0);

    private final String identifier;
    private final int length;

    BarcodeType(String identifier, int length) {
        this.identifier = identifier;
        this.length = length;
    }

    /**
     * @return the field of the blood details page a value of this type fills; null for the types
     *         that fill none (a compound message fills several through its parts).
     */
    public FieldType getFieldType() {
        switch (this) {
            case IsbtDIN: case CodabarWBN: return FieldType.UnitNumber;
            case IsbtProductCode: case CodabarProductCode: return FieldType.ProductCode;
            case IsbtBloodGroup: case CodabarBloodGroup: return FieldType.BloodType;
            case IsbtExpirationDate: case IsbtExpirationDateTime: case CodabarExpirationDate: return FieldType.Expiration;
            case CodabarRegistrationNumber: return FieldType.Registration;
            default: return null;
        }
    }

    /**
     * @return the family of the type: ISBT, Codabar or Unknown.
     */
    public BarcodeType2 getFamily() {
        if (name().startsWith("Isbt")) {
            return BarcodeType2.ISBT;
        }
        return name().startsWith("Codabar") ? BarcodeType2.Codabar : BarcodeType2.Unknown;
    }

    /**
     * @return the ISBT 128 type whose data identifier starts the text, else Unknown.
     */
    public static BarcodeType getIsbtBarcodeType(String value) {
        if (value == null || value.length() < 2) {
            return Unknown;
        }
        if (value.startsWith("&<")) {
            return IsbtProductCode;
        }
        for (BarcodeType type : values()) {
            if (type.identifier != null && type != IsbtDIN && value.startsWith(type.identifier)) {
                return type;
            }
        }
        char second = value.charAt(1);
        if (value.charAt(0) == '=' && (Character.isDigit(second) && second != '0'
                || second >= 'A' && second <= 'Z' && second != 'O')) {
            return IsbtDIN;
        }
        return Unknown;
    }

    /**
     * @return whether the data content has the type's length (any non-empty content for the types
     * of variable length).
     */
    public static boolean isValidIsbtLength(String code, BarcodeType type) {
        if (code == null || type.identifier == null) {
            return false;
        }
        return type.length == 0 ? code.length() > 0 : code.length() == type.length;
    }
}
