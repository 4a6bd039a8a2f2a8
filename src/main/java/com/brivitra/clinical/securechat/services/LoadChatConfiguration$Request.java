/*
 * Empty serializable request with no fields, so every configuration load sends the same payload.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.annotations.RemoteName;

import java.io.Serializable;

@RemoteName(name = "Epic.Clinical.UnifiedCommunications.SecureChat.LoadChatConfiguration.Request")
public final class LoadChatConfiguration$Request
  implements Serializable
{}
