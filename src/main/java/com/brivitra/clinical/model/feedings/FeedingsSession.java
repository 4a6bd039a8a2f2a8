/*
 * The session of the feedings page: a single-admin MAR session of feeding orders.
 */
package com.brivitra.clinical.model.feedings;

import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.clinical.model.mar.SingleAdminSession;
import com.brivitra.communication.EpicSettings;

public class FeedingsSession extends SingleAdminSession {

    public FeedingsSession(EpicSettings epicSettings) {
        super(epicSettings);
    }

    @Override
    public RoverSessionType getSessionType() {
        return RoverSessionType.Feedings;
    }
}
