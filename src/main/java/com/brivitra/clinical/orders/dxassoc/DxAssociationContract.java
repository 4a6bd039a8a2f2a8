package com.brivitra.clinical.orders.dxassoc;

import com.brivitra.model.clinical.diagnosis.AssociableDiagnosisItem;
import com.brivitra.model.clinical.diagnosis.EncounterDiagnosis;

/**
 * Base interface for Diagnosis Association control elements.
 */
public interface DxAssociationContract {

    /**
     * Confirms whether the user can add diagnoses.
     *
     * @return {@code true} if the user can add diagnoses.
     */
    boolean canAddDiagnoses();

    /**
     * Gets the order with Id {@code id}.
     *
     * @param id
     *         the id of an order to look up
     * @return the order with Id {@code id}
     */
    AssociableDiagnosisItem getOrderById(String id);

    /**
     * Gets the identifier of the order session.
     *
     * @return the order session of the association
     */
    String getOrderSessionKey();

    /**
     * Data model for the presenter
     *
     * @return the underlying data abstraction for diagnosis association
     */
    DxAssociationData getDxAssociationData();

    /**
     * Whether the user has made changes that are not yet saved.
     *
     * @return {@code true} if there are pending changes.
     */
    boolean hasPendingChanges();

    /**
     * Opens diagnosis selection for the given order node.
     *
     * @param contextNodeId
     *         the node that requested the diagnosis
     */
    void openDxSelect(String contextNodeId);

    /**
     * Indicates that a user interaction on an item has completed.
     */
    void onDiagnosisSetChanged();

    /**
     * Whether the diagnosis is associated with any Order.
     *
     * @return {@code true} if the diagnosis is associated with any Order, {@code false} otherwise.
     */
    boolean isDiagnosisAssociated(EncounterDiagnosis diagnosis);

    /**
     * Adds a listener which subscribes to changes to data in the underlying list
     *
     * @param listener
     *         the listener to add
     */
    void addListener(DxListener listener);

    /**
     * Removes a listener added with {@link #addListener(DxListener)}
     *
     * @param listener
     *         the listener to remove
     */
    void removeListener(DxListener listener);

    /**
     * Changes the association of the diagnosis at the given index
     *
     * @param order
     *         index of the diagnosis in the diagnosis list
     * @param dx
     *         the id of the order to associate with, or {@code null}
     */
    void associateDiagnosis(int order, String dx);

    /**
     * Adds a diagnosis to the controller.
     *
     * @param parentKey
     *         the order key
     * @param diagnosisItem
     *         the encounter diagnosis to add to the controller
     */
    void onDiagnosisAdded(String parentKey, EncounterDiagnosis diagnosisItem);

    /**
     * Removes an {@link EncounterDiagnosis item} from the data abstraction layer.
     *
     * @param item
     *         the item to remove
     */
    void removeDiagnosis(EncounterDiagnosis item);

    /**
     * Unsets order {@code order} from having diagnosis {@code dx}
     *
     * @param order
     *         the order id
     * @param dx
     *         the diagnosis
     */
    void dissociateOrderDx(String order, EncounterDiagnosis dx);

    /**
     * Unselects any orders in the order or diagnosis list
     */
    void clearSelection();

    /**
     * Associates order {@code order} with diagnosis {@code dx}
     *
     * @param order
     *         the order id
     * @param dx
     *         the diagnosis
     */
    void associateOrderDx(String order, EncounterDiagnosis dx);

    /**
     * True or false if there are any associated orders
     *
     * @return true if any order is associated to a diagnosis
     */
    boolean hasAssociatedOrders();

    /**
     * Whether the Dx activity is in DBC mode
     *
     * @return {@code true} if in DBC mode
     */
    boolean isDbcMode();

    /**
     * Diagnosis Association's contract for subscribing to change notifications.
     */
    interface DxListener {

        /**
         * A diagnosis has been inserted.
         *
         * @param layoutPosition
         *         the position of the change
         */
        void onItemInserted(int layoutPosition);

        /**
         * A diagnosis has been removed.
         *
         * @param layoutPosition
         *         the position of the removed diagnosis
         */
        void onItemRemoved(int layoutPosition);

        /**
         * A diagnosis has been moved from one pairing to another.
         *
         * @param order
         *         the old pairing
         * @param dx
         *         the new pairing
         */
        void onItemMoved(int order, int dx);

        /**
         * The pairing between the diagnosis in {@code layoutPosition} and an order has changed.
         *
         * @param layoutPosition
         *         the position of the change
         */
        void onDiagnosisChanged(int layoutPosition);

        /**
         * The list positions should be rebound
         *
         * @param layoutPosition
         *         the position of the change
         */
        void onDxListChanged(int layoutPosition);

        /**
         * A diagnosis has been added.
         *
         * @param layoutPosition
         *         the position of the added diagnosis
         */
        void onDiagnosisAdded(int layoutPosition);
    }
}
