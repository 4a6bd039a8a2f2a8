/*
 * The unit a flowsheet measurement is shown in: one unit (English, Metric, or their small units
 * such as inches/centimeters) or a primary unit followed by a second one shown beside it.
 * getValue/fromValue carry its number.
 */
package com.brivitra.clinical.model.flowsheets;

import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

public enum UnitFormat implements ValueHolder<Integer> {
    None(0),
    English(1),
    Metric(2),
    EnglishSmall(3),
    MetricSmall(4),
    EnglishMetric(5),
    MetricEnglish(6),
    EnglishSmallMetricSmall(7),
    MetricSmallEnglishSmall(8),
    EnglishMetricSmall(9),
    MetricEnglishSmall(10),
    EnglishSmallMetric(11),
    MetricSmallEnglish(12);

    private final int _value;

    UnitFormat(int value) {
        _value = value;
    }

    @Override
    public Integer getValue() {
        return _value;
    }

    public static UnitFormat fromValue(int value) {
        return EnumUtils.findByValue(UnitFormat.class, value);
    }

    /** The settings entity's unit of this unit. */
    public com.brivitra.haiku.resources.flowsheets.UnitFormat entityFormat() {
        return com.brivitra.haiku.resources.flowsheets.UnitFormat.fromValue(_value);
    }
}
