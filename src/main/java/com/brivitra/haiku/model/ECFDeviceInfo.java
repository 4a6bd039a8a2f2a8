/*
 * Describes the device in a mutable, serializable value object tagged with a data contract name:
 * its identifier, type, model, manufacturer, scanner and scanner firmware. Every construction path
 * funnels into the six-string constructor. The no-argument form fetches both ApplicationInfo and
 * DeviceInfo from AppEnvironment. The two-object form then picks the individual values out of
 * them. Each field can be overwritten afterward through its setter.
 */
package com.brivitra.haiku.model;

import com.brivitra.communication.contract.DataContract;

import app.core.environment.ApplicationInfo;
import app.core.environment.DeviceInfo;
import app.core.environment.AppEnvironment;

import java.io.Serializable;

@DataContract(name = "Epic.Mobile.Core.Authentication.DeviceInfo")
public final class ECFDeviceInfo implements Serializable
{
    public ECFDeviceInfo()
    {
        // Both environment objects are read once here, so a later change in the environment is not
        // seen by this instance.
        this(AppEnvironment.getApplicationInfo(), AppEnvironment.getDeviceInfo());
    }

    /**
     * Both arguments must be non-null. The identifier comes from
     * applicationInfo.getDeviceIdentifier(), not from deviceInfo; the other five values come from
     * deviceInfo.
     */
    public ECFDeviceInfo(ApplicationInfo applicationInfo, DeviceInfo deviceInfo)
    {
        // Argument order matters: the target constructor expects identifier, type, model,
        // manufacturer, scanner, firmware. Swapping two of these strings would still compile but
        // would store them in the wrong fields.
        this(applicationInfo.getDeviceIdentifier(), deviceInfo.getType(), deviceInfo.getModel(), deviceInfo.getManufacturer(), deviceInfo.getScanner(), deviceInfo.getScannerFirmware());
    }

    @SuppressWarnings("unused")
    public String getDeviceManufacturer()
    {
        return _deviceManufacturer;
    }

    @SuppressWarnings("unused")
    public String getDeviceModel()
    {
        return _deviceModel;
    }

    @SuppressWarnings("unused")
    public String getIdentifier()
    {
        return _identifier;
    }

    @SuppressWarnings({"unused"})
    public String getScanner()
    {
        return _scanner;
    }

    @SuppressWarnings({"unused"})
    public String getScannerFirmware()
    {
        return _scannerFirmware;
    }

    @SuppressWarnings({"unused"})
    public String getType()
    {
        return _type;
    }

    @SuppressWarnings({"unused"})
    public void setDeviceManufacturer(String value)
    {
        _deviceManufacturer = value;
    }

    @SuppressWarnings({"unused"})
    public void setDeviceModel(String value)
    {
        _deviceModel = value;
    }

    @SuppressWarnings({"unused"})
    public void setIdentifier(String value)
    {
        _identifier = value;
    }

    @SuppressWarnings({"unused"})
    public void setScanner(String value)
    {
        _scanner = value;
    }

    @SuppressWarnings({"unused"})
    public void setScannerFirmware(String scannerFirmware)
    {
        _scannerFirmware = scannerFirmware;
    }

    @SuppressWarnings({"unused"})
    public void setType(String value)
    {
        _type = value;
    }

    /**
     * Stores the values exactly as given with no checks, so any of them may be null or empty.
     */
    public ECFDeviceInfo(String identifier, String type, String deviceModel, String deviceManufacturer, String scanner, String scannerFirmware)
    {
        _identifier = identifier;
        _type = type;
        _deviceModel = deviceModel;
        _deviceManufacturer = deviceManufacturer;
        _scanner = scanner;
        _scannerFirmware = scannerFirmware;
    }
    private String _identifier;
    private String _type;
    private String _deviceModel;
    private String _deviceManufacturer;
    private String _scanner;
    private String _scannerFirmware;
}
