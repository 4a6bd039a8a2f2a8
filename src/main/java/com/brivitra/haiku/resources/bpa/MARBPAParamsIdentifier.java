/*
 * The orders a MAR action's advisories are asked for, with each order's administration values
 * (OrderParamInfoIdentifier).
 */
package com.brivitra.haiku.resources.bpa;

import com.brivitra.switchboard.Identifier;

import java.util.ArrayList;
import java.util.List;

public final class MARBPAParamsIdentifier extends Identifier
{
    public final List<String> orders;
    public final List<OrderParamInfoIdentifier> orderParamInfos;

    public MARBPAParamsIdentifier(List<String> orders, List<OrderParamInfoIdentifier> orderParamInfos)
    {
        // The base class gets its own ArrayList copies of both lists, while the fields keep the
        // caller's lists; a null list throws NullPointerException here.
        super(new ArrayList<>(orders), new ArrayList<>(orderParamInfos));
        this.orders = orders;
        this.orderParamInfos = orderParamInfos;
    }

    public List<OrderParamInfoIdentifier> getOrderParamInfos()
    {
        return orderParamInfos;
    }

    @Override
    public String getURI()
    {
        // Orders are joined with commas: orders 12 and 34 give orders/12,34, and an empty list
        // gives orders/ alone.
        return "orders/" + android.text.TextUtils.join(",", orders);
    }

    @Override
    public MARBPAParamsIdentifier copy()
    {
        return new MARBPAParamsIdentifier(orders, orderParamInfos);
    }
}
