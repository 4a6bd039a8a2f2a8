/*
 * Holds two integer attribute id constants for the flowsheet module.
 */
package com.brivitra.clinical.flowsheets;

/**
 * Resource ids used by the Flowsheet module.
 */
public final class FlowsheetAttrIds
{
    public static final int attrIdA = 2130771997;
    public static final int attrIdB = 2130771999;
}
