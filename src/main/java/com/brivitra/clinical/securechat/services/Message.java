/*
 * Holds one chat message as a mutable bean: key, timestamp, type, priority, sender, text, media
 * details and read state, with getters and setters that store and return references directly. It
 * also carries display flags for chain start, chain end, hidden timestamp and pending state. Those
 * flag accessors are flagged local = true on the transport annotation, as are the derived readers
 * for media encounter and high priority. The derived readers fall back when their backing object
 * is missing, and getType fills in a default type on first read.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.transport.TransportClass;
import com.brivitra.communication.transport.TransportField;
import com.brivitra.haiku.android.availability.command.ChatUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@TransportClass(name="Epic.Mobile.SecureChat.Message")
public class Message implements Serializable
{
	/**
	 * The string fields start empty rather than null, so a fresh instance's key, sender key, text
	 * and media DCS ID never read as null until a setter passes null.
	 */
	private String _key = "";
	private java.util.Date _timeStamp;
	private MessageType2 _type;
	private MessagePriority _messagePriority;
	private ChatUser _sender;
	private String _senderKey = "";
	/**
	 * The list fields have no initializer, so getAffectedUsers and getReadUpToBy return null until
	 * set, and their setters keep the caller's list itself rather than a copy.
	 */
	private ArrayList<String> _affectedUsers;
	private List<ChatUser> _readUpToBy;
	private String _text = "";
	private MediaInformation _mediaInformation;
	private String _mediaDcsID = "";
	private boolean _isFirstMessageInChain = false;
	private boolean _isLastMessageInChain = false;
	private boolean _dontShowTimestamp = false;
	private boolean _isPendingMessage = false;

	//Java wrapper functions

	@TransportField(local = true)
	public String getPatientMediaEncounter()
	{
		// Delegates to the media details; a message with no media information yields null instead
		// of throwing.
		return (_mediaInformation == null ? null : _mediaInformation.getPatientEncounter());
	}

	@TransportField(local = true)
	public boolean isHighPriorityMessage()
	{
		// A null priority counts as not high; otherwise the enum's own flag decides, so Important
		// and Urgent give true while Unspecified and Normal give false.
		return (this._messagePriority == null) ? false : this._messagePriority.isHighPriority();
	}

	public MessageType2 getType()
	{
		// A missing type is replaced with NormalMessage and stored through setType, so this getter
		// has a side effect, never returns null, and later reads see the stored default.
		if(_type == null)
		{
			setType(MessageType2.NormalMessage);
		}
		return _type;
	}

	@TransportField(local = true)
	public boolean getDontShowTimestamp(){ return this._dontShowTimestamp; }

	@TransportField(local = true)
	public void setDontShowTimestamp(boolean dontShowTimestamp) { this._dontShowTimestamp = dontShowTimestamp; }

	@TransportField(local = true)
	public boolean isFirstMessageInChain()
	{
		return _isFirstMessageInChain;
	}

	@TransportField(local = true)
	public boolean isLastMessageInChain() { return _isLastMessageInChain; }

	@TransportField(local = true)
	public boolean isPendingMessage() { return _isPendingMessage; }

	public void setType(MessageType2 value)
	{
		_type = value;
	}

	public java.util.Date getTimeStamp()
	{
		return _timeStamp;
	}

	public void setTimeStamp(java.util.Date value)
	{
		_timeStamp = value;
	}

	public ChatUser getSender()
	{
		return _sender;
	}

	public void setSender(ChatUser value)
	{
		_sender = value;
	}

	public String getSenderKey()
	{
		return _senderKey;
	}

	public void setSenderKey(String value)
	{
		_senderKey = value;
	}

	public List<ChatUser> getReadUpToBy()
	{
		return _readUpToBy;
	}

	public void setReadUpToBy(List<ChatUser> value)
	{
		_readUpToBy = value;
	}

	public String getText()
	{
		return _text;
	}

	public void setText(String value)
	{
		_text = value;
	}

	public MediaInformation getMediaInformation()
	{
		return _mediaInformation;
	}

	public void setMediaInformation(MediaInformation value)
	{
		_mediaInformation = value;
	}

	public String getKey()
	{
		return _key;
	}

	public void setKey(String value)
	{
		_key = value;
	}

	public ArrayList<String> getAffectedUsers()
	{
		return _affectedUsers;
	}

	public void setAffectedUsers(ArrayList<String> value)
	{
		_affectedUsers = value;
	}

	public MessagePriority getMessagePriority()
	{
		return _messagePriority;
	}

	public void setMessagePriority(MessagePriority value)
	{
		_messagePriority = value;
	}

	public String getMediaDcsID()
	{
		return _mediaDcsID;
	}

	public void setMediaDcsID(String value)
	{
		_mediaDcsID = value;
	}

	@TransportField(local = true)
	public void setIsFirstMessageInChain(boolean isFirst)
	{
		this._isFirstMessageInChain = isFirst;
	}

	@TransportField(local = true)
	public void setIsLastMessageInChain(boolean isLast)
	{
		this._isLastMessageInChain = isLast;
	}

	@TransportField(local = true)
	public void setIsPendingMessage(boolean isPending) { this._isPendingMessage = isPending; }
}
