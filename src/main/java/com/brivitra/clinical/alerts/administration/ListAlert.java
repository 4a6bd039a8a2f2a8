/*
 * Builds an important text alert from a list of item strings, composing both texts once in the
 * constructor.
 */
package com.brivitra.clinical.alerts.administration;

import android.content.Context;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.alerts.dialogs.TextAlert;
import com.brivitra.clinical.model.mar.AlertSeverity;

import java.util.List;

public class ListAlert extends TextAlert {

    public ListAlert(Context context, List<String> list) {
        super(context, null,null, AlertSeverity.Important);
        buildMessage(list);
    }
    private void buildMessage(List<String> list){
        StringBuilder builder = new StringBuilder();
        String ttl;
        // With one item, the heading names it and the body is the single-item detail. Any other
        // size, including an empty list, turns each item into a "- item" line followed by a blank
        // line and the multi-item detail; ["A","B"] gives "- A\n- B\n\n" plus the detail.
        if(list.size()==1){
            ttl=context.getString(ResourceIds.listSingleItemText, list.get(0));
        builder.append(context.getString(ResourceIds.listSingleItemDetail));
        }
        else{
            ttl=context.getString(ResourceIds.listMultipleItemsText);
            for(String string : list){
                builder.append(String.format("- %s\n", string));
            }
            builder.append("\n").append(context.getString(ResourceIds.listMultipleItemsDetail));
        }

        messageText=ttl;
        titleText=builder.toString();
    }
}
