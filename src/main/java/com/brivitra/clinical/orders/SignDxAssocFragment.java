/*
 * The diagnosis association screen inside order signing: the association of the whole order
 * session being signed (no start order, no node check).
 */
package com.brivitra.clinical.orders;

import android.os.Bundle;

import com.brivitra.clinical.orders.dxassoc.DiagnosisAssociationFragment;
import com.brivitra.clinical.orders.model.IOrderSession;

public class SignDxAssocFragment extends DiagnosisAssociationFragment {

    public static Bundle createArguments(IOrderSession orderSession) {
        return buildArguments(orderSession.getSessionID(), orderSession.getSessionID(), null, null);
    }
}
