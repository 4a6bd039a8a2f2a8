/*
 * The device language and the speech engine installed for it. Without a speech engine the
 * provider is SpeechVendor.None, so speech entry is not offered.
 */
package core.ui.locale.settings;

import java.util.Locale;

import lib.common.speech.SpeechVendor;

public class LanguageManager {
    private final Locale locale;
    private final SpeechVendor speechProvider;

    public LanguageManager(Locale locale, SpeechVendor speechProvider) {
        this.locale = locale == null ? Locale.getDefault() : locale;
        this.speechProvider = speechProvider == null ? SpeechVendor.None : speechProvider;
    }

    public Locale getLocale() {
        return locale;
    }

    public SpeechVendor getSpeechProvider() {
        return speechProvider;
    }
}
