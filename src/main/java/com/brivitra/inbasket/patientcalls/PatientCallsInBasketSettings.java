/*
 * Host fragment that hands out the patient-calls settings: each call to getMessageTypeSettings
 * looks up the in-basket for this fragment's context and reads the settings of the PatientCalls
 * message-type info.
 */
package com.brivitra.inbasket.patientcalls;

import com.brivitra.inbasket.InBasketHolder;
import com.brivitra.inbasket.InBasketHostFragment;
import com.brivitra.inbasket.MessageSettingsHolder;
import com.brivitra.inbasket.folders.MessageType2;
import com.brivitra.inbasket.model.MessageTypeSettings;

public class PatientCallsInBasketSettings extends InBasketHostFragment implements MessageSettingsHolder {

    @Override
    public MessageTypeSettings getMessageTypeSettings() {
        return InBasketHolder.getInBasket(getEpicContext()).getFolder(MessageType2.PatientCalls).getSettings();
    }

}
