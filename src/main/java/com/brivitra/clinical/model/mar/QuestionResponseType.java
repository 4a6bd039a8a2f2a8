/*
 * How an order question is answered.
 */
package com.brivitra.clinical.model.mar;

public enum QuestionResponseType {
    FreeText, Numeric, Date, Time, CustomList, YesNo, Category, Networked, Unsupported
}
