/*
 * An order session whose nodes can be edited (summaries, titles, alternatives).
 */
package com.brivitra.clinical.orders.model;

public interface IEditableOrderSession extends IOrderSession {
    @Override
    IEditableOrderNodeItem getNodeItem(String nodeID);

    /** Whether signing must associate diagnoses with the orders first. */
    boolean needsDxAssocInSigningWorkflow();
}
