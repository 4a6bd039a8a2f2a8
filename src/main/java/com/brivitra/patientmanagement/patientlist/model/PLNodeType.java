/*
 * Lists the kinds of node in a patient-list tree, each tied to a fixed integer so that incoming
 * values can be mapped back to a constant.
 */
package com.brivitra.patientmanagement.patientlist.model;

import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

import java.io.Serializable;

public enum PLNodeType implements ValueHolder<Integer>, Serializable {
    PLNodeNone(-1),
    PLNodeSystemList(0),
    PLNodeUserList(1),
    PLNodeSharedList(2),
    PLNodeMasterList(3),
    PLNodeCustomSystemListFolder(4),
    PLNodeSystemListGrouper(5),
    PLNodeMyListTemplate(6),
    PLNodeColumnGrouper(7),
    PLNodeHandoffTemplate(8),
    PLNodeBrainList(9),
    PLNodeUserListFolder(101),
    PLNodeSharedListFolder(102),
    PLNodeSystemListFolder(103),
    PLNodeRootFolder(104);

    private final int _value;

    private PLNodeType(int value) { _value = value; }

    public Integer getValue() {
        return _value;
    }

    /**
     * Looks up the constant whose getValue equals value, and passes PLNodeCustomSystemListFolder
     * as the default for values with no match.
     */
    public static PLNodeType getPLNodeType(int value) {
        return EnumUtils.findByValueOrDefault(PLNodeType.class, value, PLNodeCustomSystemListFolder);
    }
}
