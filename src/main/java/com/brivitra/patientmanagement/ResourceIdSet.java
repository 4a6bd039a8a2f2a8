/*
 * Four compile-time int constants, inlined into readers; values rise in declaration order.
 */
package com.brivitra.patientmanagement;

public final class ResourceIdSet {
    public static final int resIdA = 2131099982;
    public static final int resIdB = 2131100069;
    public static final int resIdC = 2131100647;
    public static final int resIdD = 2131100649;
}
