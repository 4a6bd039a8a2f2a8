/*
 * The deficiency orders of a co-sign message (with their order groups) as the detail screen and
 * its HIM commands work on them.
 */
package com.brivitra.inbasket.model.him;

import com.brivitra.inbasket.model.DeficiencyOrder;
import com.brivitra.inbasket.model.OrderGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DefModel implements Serializable {
    private final ArrayList<DeficiencyOrder> orders = new ArrayList<>();
    private final OrderGroup[] orderGroups;

    public DefModel(DeficiencyOrder[] orders, OrderGroup[] orderGroups) {
        if (orders != null) {
            this.orders.addAll(Arrays.asList(orders));
        }
        this.orderGroups = orderGroups;
    }

    public List<DeficiencyOrder> getOrders() {
        return orders;
    }

    public int getOrderCount() {
        return orders.size();
    }
}
