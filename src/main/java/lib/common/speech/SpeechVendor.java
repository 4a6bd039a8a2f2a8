/*
 * The speech engines the app can hand dictation to. The engines themselves are outside this code;
 * the device stand-in plays the recognised text in.
 */
package lib.common.speech;

public enum SpeechVendor {
    None,
    Nuance,
    MModal
}
