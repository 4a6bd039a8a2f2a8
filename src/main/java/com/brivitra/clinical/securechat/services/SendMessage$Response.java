/*
 * Adds no members to SendMediaChatMessage$Response; it only gives the same status, error and
 * message fields a separate transport class name.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;

@TransportClass(name = "Epic.Mobile.SecureChat.SendMessage.Response")
public class SendMessage$Response extends SendMediaChatMessage$Response implements Serializable
{
}
