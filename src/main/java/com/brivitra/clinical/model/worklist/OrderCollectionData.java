/*
 * The collection data an order was created with (CreateMSOrders): its collection instant and the
 * specimen source and type chosen, which the collection screen starts from.
 */
package com.brivitra.clinical.model.worklist;

import java.io.Serializable;
import java.util.Date;

public class OrderCollectionData implements Serializable {
    private Date _collectionInstant;
    private String _specimenSource;
    private String _specimenType;

    public Date getCollectionInstant() {
        return _collectionInstant;
    }

    public String getSpecimenSource() {
        return _specimenSource;
    }

    public String getSpecimenType() {
        return _specimenType;
    }
}
