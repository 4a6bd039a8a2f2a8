/*
 * Request of the UpdateDebugSetting service: the debug setting's descriptor and its new value.
 */
package com.brivitra.haiku.android.solberen.command;

import com.brivitra.communication.ServiceName;

import java.io.Serializable;

@ServiceName(name = "Epic.Mobile.Core.UpdateDebugSetting.Request")
public final class UpdateDebugSetting$Request implements Serializable {
    private String _descriptor;
    private String _value;

    public String getDescriptor() { return _descriptor; }

    public void setDescriptor(String descriptor) { this._descriptor = descriptor; }

    public void setValue(String value) { this._value = value; }
}
