/*
 * Barcoding modes, each tied to an int. get maps an int back to its mode and falls back to
 * NoBarcoding for unmatched values such as 3 or -1.
 */
package app.donation.model;

public enum BarcodingMode {
    NoBarcoding(0),
    Barcoding(1),
    BarcodingWithoutMatching(2);

    private final int _value;

    BarcodingMode(int value) {
        _value = value;
    }

    public static BarcodingMode get(int value) {
        for (BarcodingMode _val : BarcodingMode.values()) {
            if (_val.getValue().intValue() == value) {
                return _val;
            }
        }
        return NoBarcoding;
    }

    private Integer getValue() {
        return _value;
    }
}
