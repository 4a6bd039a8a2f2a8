/*
 * The fields of a blood product label that the details page shows and checks, in the order the
 * page lists them.
 */
package app.donation.model;

import com.brivitra.rover.R;

import java.util.Arrays;
import java.util.List;

public enum FieldType {
    UnitNumber(R.string.blood_field_unit_number),
    ProductCode(R.string.blood_field_product_code),
    ProductName(R.string.blood_field_product_name),
    BloodType(R.string.blood_field_blood_type),
    Expiration(R.string.blood_field_expiration),
    Registration(R.string.blood_field_registration);

    private final int titleId;

    FieldType(int titleId) {
        this.titleId = titleId;
    }

    /**
     * @return the string resource of the field's title.
     */
    public static int fieldTitleForFieldType(FieldType type) {
        return type.titleId;
    }

    public static List<FieldType> getFieldsInOrder() {
        return Arrays.asList(values());
    }
}
