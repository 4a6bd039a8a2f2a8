/*
 * Stand-in for the camera barcode-decoding vendor SDK, which no registry serves. The real SDK
 * reads camera frames and reports the text of each barcode it decodes. Here no camera is read: a
 * decoded text is handed in through decode (as the device stand-in does for a camera scan) and
 * reported to the callback while the decoder is started. Like the SDK it needs a licence key to
 * start; it does not judge the key.
 */
package com.brivitra.barcoding.camera;

public final class CameraDecoder {
    public interface Callback {
        void onDecoded(String text);
    }

    private static CameraDecoder active;

    private final String licenseKey;
    private final Callback callback;

    public CameraDecoder(String licenseKey, Callback callback) {
        this.licenseKey = licenseKey;
        this.callback = callback;
    }

    public boolean start() {
        if (licenseKey == null || licenseKey.length() == 0) {
            return false;
        }
        active = this;
        return true;
    }

    public void stop() {
        if (active == this) {
            active = null;
        }
    }

    // A decode by the started decoder; false when none is started.
    public static boolean decode(String text) {
        final CameraDecoder decoder = active;
        if (decoder == null) {
            return false;
        }
        decoder.callback.onDecoded(text);
        return true;
    }
}
