/*
 * The kind of HIM deficiency a command acts on.
 */
package com.brivitra.inbasket.ibcommand.himactions;

public enum HIMDeficiencyType {
    HIMDeficiencyTypeOrder
}
