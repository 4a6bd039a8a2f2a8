/*
 * The speech engines the app can hand dictation to. The engines themselves are outside this code;
 * no stand-in for them is written yet, so no text is recognised.
 */
package lib.common.speech;

public enum SpeechVendor {
    None,
    Nuance,
    MModal
}
