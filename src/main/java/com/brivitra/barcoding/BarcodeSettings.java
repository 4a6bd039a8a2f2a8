/*
 * Camera scanning settings an environment sends: the decoder, its licence key and the
 * application id registered with it. Settings without a licence key ask for the app's defaults.
 * toString and fromString keep them in preferences as "decoder|licence key|application id".
 */
package com.brivitra.barcoding;

import android.content.Context;

import java.io.Serializable;

public final class BarcodeSettings implements Serializable {
    private final CameraScanningDecoderType decoderType;
    private final String licenseKey;
    private final String applicationId;

    public BarcodeSettings(CameraScanningDecoderType decoderType, String licenseKey, String applicationId) {
        this.decoderType = decoderType == null ? CameraScanningDecoderType.Unknown : decoderType;
        this.licenseKey = licenseKey == null ? "" : licenseKey;
        this.applicationId = applicationId == null ? "" : applicationId;
    }

    public CameraScanningDecoderType getDecoderType() {
        return decoderType;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public boolean shouldUseDefaultSettings() {
        return licenseKey.length() == 0;
    }

    /**
     * The app brings no licence key of its own: the defaults name the decoder (the demo vendor
     * chosen in a demo build) and leave the key to the environment's settings.
     */
    public static BarcodeSettings defaultBarcodeSettings(Context context) {
        return new BarcodeSettings(BarcodeReader.getDemoVendorDecoderType(), "", context.getPackageName());
    }

    // Text that is not in the stored form gives the defaults.
    public static BarcodeSettings fromString(String text, Context context) {
        final String[] parts = text.split("\\|", -1);
        if (parts.length != 3) {
            return defaultBarcodeSettings(context);
        }
        try {
            return new BarcodeSettings(CameraScanningDecoderType.fromValue(Integer.parseInt(parts[0])), parts[1], parts[2]);
        }
        catch (NumberFormatException e) {
            return defaultBarcodeSettings(context);
        }
    }

    @Override
    public String toString() {
        return decoderType.getValue() + "|" + licenseKey + "|" + applicationId;
    }
}
