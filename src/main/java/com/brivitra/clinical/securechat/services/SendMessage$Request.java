/*
 * Reuses every field of the media send request for plain message sends. Its only change overrides
 * setMediaData, still storing the bytes, so that the setter is flagged local = true.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.transport.TransportClass;
import com.brivitra.communication.transport.TransportField;

import java.io.Serializable;

@TransportClass(name = "Epic.Mobile.SecureChat.SendMessage.Request")
public class SendMessage$Request extends SendMediaChatMessage$Request implements Serializable
{
   @TransportField(local = true)
   @Override
   public void setMediaData(byte[] value) { super.setMediaData(value); }
}
