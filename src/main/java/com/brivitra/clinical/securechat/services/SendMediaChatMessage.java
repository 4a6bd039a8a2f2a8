/*
 * The SendMediaChatMessage service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.clinical.securechat.conversation.FailedMessage;
import com.brivitra.communication.transport.TransportClass;
import com.brivitra.communication.transport.TransportField;
import java.io.Serializable;

public final class SendMediaChatMessage {
/*
 * Builds the request to send a chat message with media: conversation ID, message text, document
 * description, type and ID, a chart-link flag, the raw media bytes with a file extension, and a
 * priority. It also carries resend state, the failed message and a resend flag, whose accessors
 * are flagged local = true on the transport annotation. SendMessage.Request extends it and marks
 * the media setter local as well, so text and media sends share these fields.
 */
@TransportClass(name = "Epic.Mobile.SecureChat.SendMediaChatMessage.Request")
public static class Request implements Serializable
{
	/**
	 * String fields start empty and the priority starts as Unspecified, so a new request has no
	 * null strings or priority until a setter passes null.
	 */
	private String _conversationID = "";
	private String _message = "";
	private FailedMessage _failedMessage;
	private String _documentDescription = "";
	private String _documentType = "";
	private boolean _linkToChart = false;
	/**
	 * The media bytes have no default and are stored and returned by reference, so changing the
	 * array after setMediaData changes what this request holds.
	 */
	private byte[] _mediaData;
	private String _fileExtension = "";
	private MessagePriority _messagePriority = MessagePriority.Unspecified;
	private String _documentID = "";
	private boolean _isResendAttempt;

	public String getConversationID()
	{
		return _conversationID;
	}

	public void setConversationID(String value)
	{
		_conversationID = value;
	}

	public String getDocumentDescription()
	{
		return _documentDescription;
	}

	public void setDocumentDescription(String value)
	{
		_documentDescription = value;
	}

	public String getDocumentType()
	{
		return _documentType;
	}

	public void setDocumentType(String value)
	{
		_documentType = value;
	}

	public boolean isLinkToChart()
	{
		return _linkToChart;
	}

	public void setLinkToChart(boolean value)
	{
		_linkToChart = value;
	}

	public byte[] getMediaData()
	{
		return _mediaData;
	}

	public void setMediaData(byte[] value)
	{
		_mediaData = value;
	}

	public String getMessage()
	{
		return _message;
	}

	public void setMessage(String value)
	{
		_message = value;
	}

	public String getFileExtension()
	{
		return _fileExtension;
	}

	public void setFileExtension(String value)
	{
		_fileExtension = value;
	}

	@TransportField(local = true)
	public boolean isResendAttempt() { return _isResendAttempt; }

	@TransportField(local = true)
	public void setIsResendAttempt(boolean isResend) { _isResendAttempt = isResend; }

	@TransportField(local = true)
	public FailedMessage getFailedMessage()
	{
		return _failedMessage;
	}

	@TransportField(local = true)
	public void setFailedMessage(FailedMessage value)
	{
		_failedMessage = value;
	}

	public MessagePriority getMessagePriority()
	{
		return _messagePriority;
	}

	public void setMessagePriority(MessagePriority value)
	{
		_messagePriority = value;
	}

	public String getDocumentID()
	{
		return _documentID;
	}

	public void setDocumentID(String value)
	{
		_documentID = value;
	}
}

/*
 * Returns the result of a media send: a status code, an error message and the resulting Message,
 * which is null if never set.
 */
@TransportClass(name="Epic.Mobile.SecureChat.SendMediaChatMessage.Response")
public static class Response implements Serializable
{
   private int _errorCode;
   private String _errorMessage;
   private Message _message;

   /**
    * getStatus and setStatus read and write the _errorCode field; there is no separate status
    * field.
    */
   public int getStatus()
   {
      return _errorCode;
   }

   public void setStatus(int value)
   {
      _errorCode = value;
   }

   public String getErrorMessage()
   {
      return _errorMessage;
   }

   public void setErrorMessage(String value)
   {
      _errorMessage = value;
   }

   public Message getMessage()
   {
      return _message;
   }

   public void setMessage(Message value)
   {
      _message = value;
   }
}
}
