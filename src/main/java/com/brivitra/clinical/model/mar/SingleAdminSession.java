/*
 * A MAR session that documents one admin at a time (SingleAdminFragment); its subclasses name
 * the service context their calls work in.
 */
package com.brivitra.clinical.model.mar;

import com.brivitra.communication.EpicSettings;

public class SingleAdminSession extends MARSession {

    public SingleAdminSession(EpicSettings epicSettings) {
        super(epicSettings);
    }

    protected ServiceContext getServiceContext() {
        return ServiceContext.SingleAdmin;
    }
}
