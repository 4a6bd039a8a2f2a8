/*
 * The dosing parameters of a PCA order as one version of the order had them: the version's order
 * date and ordering provider.
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DosingParameterVersion implements Serializable {
    private Date orderDate;
    private String orderingProviderName;
    private ArrayList<DosingParameter> dosingParameters = new ArrayList<>();

    public Date getOrderDate() {
        return orderDate;
    }

    public String getOrderingProviderName() {
        return orderingProviderName;
    }

    public List<DosingParameter> getDosingParameters() {
        return dosingParameters;
    }

    public boolean isEqualToVersion(DosingParameterVersion other) {
        return other != null && (orderDate == null ? other.orderDate == null : orderDate.equals(other.orderDate));
    }
}
