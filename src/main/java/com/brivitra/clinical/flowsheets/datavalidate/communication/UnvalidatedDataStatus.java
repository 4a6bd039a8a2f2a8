/*
 * A plain enum of three constants with no fields or methods; its ordinal values are 0, 1 and 2 in
 * declaration order.
 */
package com.brivitra.clinical.flowsheets.datavalidate.communication;

public enum UnvalidatedDataStatus {
    NoAssociations,
    NoData,
    HasData
}
