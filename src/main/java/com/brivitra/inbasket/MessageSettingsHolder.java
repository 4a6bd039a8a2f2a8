/*
 * Requires message type settings plus list navigation and message change callbacks.
 */
package com.brivitra.inbasket;

import com.brivitra.inbasket.model.MessageTypeSettings;

public interface MessageSettingsHolder 
		extends BaseMessageFragment.ListNavigator, BaseMessageFragment.MessageChangeListener {
	MessageTypeSettings getMessageTypeSettings();
}
