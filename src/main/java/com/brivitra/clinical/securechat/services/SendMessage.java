/*
 * The SendMessage service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.transport.TransportClass;
import com.brivitra.communication.transport.TransportField;
import java.io.Serializable;

public final class SendMessage {
/*
 * Reuses every field of the media send request for plain message sends. Its only change overrides
 * setMediaData, still storing the bytes, so that the setter is flagged local = true.
 */
@TransportClass(name = "Epic.Mobile.SecureChat.SendMessage.Request")
public static class Request extends SendMediaChatMessage.Request implements Serializable
{
   @TransportField(local = true)
   @Override
   public void setMediaData(byte[] value) { super.setMediaData(value); }
}

/*
 * Adds no members to SendMediaChatMessage.Response; it only gives the same status, error and
 * message fields a separate transport class name.
 */
@TransportClass(name = "Epic.Mobile.SecureChat.SendMessage.Response")
public static class Response extends SendMediaChatMessage.Response implements Serializable
{
}
}
