/*
 * Read-only view of a cosign message summary that adds deficiency name, count and due text.
 */
package com.brivitra.inbasket.cosign;

import com.brivitra.inbasket.model.MessageItem;

public interface CosignItem extends MessageItem {
    int getDeficiencyCount();

    String getDeficiencyName();

    String getActionDue();
}
