package com.brivitra.clinical.brain.communication;

import com.brivitra.communication.serialization.SerializedType;

import java.io.Serializable;

/**
 * Request portion of the GetSettings Communication call.
 */
@SerializedType(name = "Epic.Mobile.Brain.GetSettings.Request")
public class GetSettings$Request implements Serializable
{
}
