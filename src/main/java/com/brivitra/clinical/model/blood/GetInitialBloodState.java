/*
 * The blood product part of an admin's pre-admin data: LoadPreAdminData's reply carries this
 * service's Response whole (BloodInitResponse). Nothing reads its contents yet.
 */
package com.brivitra.clinical.model.blood;

import java.io.Serializable;

public final class GetInitialBloodState {
    private GetInitialBloodState() {
    }

    public static class Response implements Serializable {
    }
}
