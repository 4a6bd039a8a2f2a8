/*
 * Enumerates medication mapping kinds, each bound to a fixed integer returned through getValue;
 * changing a number changes what getValue reports for that constant.
 */
package com.brivitra.clinical.mar.devices.pumpcommunication;

import com.brivitra.util.ValueHolder;

public enum MappedMedType implements ValueHolder<Integer> {
    InterfaceMappedMedUndefined(0),
    InterfaceMappedMedDosed(1),
    InterfaceMappedMedFluid(2),
    InterfaceMappedMedGeneric(3);

    private int _value;

    MappedMedType(int value) {
        _value = value;
    }

    @Override
    public Integer getValue() {
        return _value;
    }
}
