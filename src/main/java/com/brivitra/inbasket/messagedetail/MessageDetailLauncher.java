/*
 * Opens and closes the break-the-glass check in front of a message's details: a folder whose
 * settings ask for it checks the message's patient (BtgManager, action ViewMessage) before the
 * details load, and the message screen hears the outcome as a BtgDialogs.BtgCallback.
 */
package com.brivitra.inbasket.messagedetail;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.btg.BtgAction;
import com.brivitra.haiku.android.infrastructure.btg.BtgManager;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.inbasket.BaseMessageFragment;
import com.brivitra.inbasket.model.IBPatient;

public final class MessageDetailLauncher {
    private MessageDetailLauncher() {
    }

    public static <F extends BaseMessageFragment<?>> void openBtgDetail(F fragment, String messageId, String membership, String messageType) {
        BtgManager.check(fragment, IBPatient.toPatient(fragment.getPatientData()), fragment.getEncounter().getDAT(),
                OpenPatientSource.InBasketMessage, BtgAction.ViewMessage);
    }

    public static void closeDetail(Fragment fragment) {
        BtgManager.release(fragment);
    }
}
