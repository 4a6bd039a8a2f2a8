/*
 * An order summary whose associated diagnoses the review updates after a diagnosis association.
 */
package com.brivitra.clinical.orders.model;

import java.util.List;

public interface IEditableOrderNodeSummary extends IOrderNodeSummary {
    void setAssociatedDxNames(List<String> names);
}
