/*
 * The Reassign command's request and reply types (ReassignService names the command).
 */
package com.brivitra.clinical.ipsigninorout.communication;

import com.brivitra.communication.serialization.RemoteType;

import java.io.Serializable;

public final class Reassign {
    private Reassign() {
    }

    @RemoteType(name = "Epic.Mobile.TreatmentTeam.SignIn.Reassign.Request")
    public static final class Request implements Serializable {
    }

    @RemoteType(name = "Epic.Mobile.TreatmentTeam.SignIn.Reassign.Response")
    public static final class Response implements Serializable {
    }
}
