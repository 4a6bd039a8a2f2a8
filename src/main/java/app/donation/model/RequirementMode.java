/*
 * Requirement modes with int values. get searches them in order and returns NotRequired when none
 * matches, so get(-1) gives UseProfileSetting but get(2) gives NotRequired.
 */
package app.donation.model;

public enum RequirementMode {

    NotRequired(0),
    Required(1),
    UseProfileSetting(-1);

    private final int _value;

    RequirementMode(int value) {
        _value = value;
    }

    public static RequirementMode get(int value) {
        for (RequirementMode _val : RequirementMode.values()) {
            if (_val.getValue().intValue() == value) {
                return _val;
            }
        }
        return NotRequired;
    }

    private Integer getValue() {
        return _value;
    }

}
