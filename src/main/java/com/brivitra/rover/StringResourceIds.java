/*
 * Holds the string resource ids of the launcher, the home drawer and printer selection.
 */
package com.brivitra.rover;

/**
 * Each constant copies the id of the R.string entry with the same name, so callers can name these
 * strings through this class; the value is a resource id, not text, and needs a Context (for
 * example getString) to become the text shown.
 */
public final class StringResourceIds {
    /**
     * DrawableResourceIds has fields with some of the same names (myProfile, workOffline,
     * ipSignInOut, changePin, selectTheme), but those hold drawable ids and these hold string ids,
     * so equal names do not mean equal values.
     */
    public static final int myProfile = R.string.myProfile;
    public static final int barcodeMatchAborted = R.string.barcodeMatchAborted;
    public static final int noEnvironmentSelected = R.string.noEnvironmentSelected;
    public static final int barcodeUnavailableWithCachedData = R.string.barcodeUnavailableWithCachedData;
    public static final int barcodeLoginInProgress = R.string.barcodeLoginInProgress;
    public static final int workOffline = R.string.workOffline;
    public static final int workOnline = R.string.workOnline;
    public static final int printerSearchHint = R.string.printerSearchHint;
    public static final int barcodeNotPrinter = R.string.barcodeNotPrinter;
    public static final int defaultPrinterName = R.string.defaultPrinterName;
    public static final int printerLoadError = R.string.printerLoadError;
    public static final int printerSavedMessage = R.string.printerSavedMessage;
    public static final int printerCacheError = R.string.printerCacheError;
    public static final int changePinAuthenticationTitle = R.string.changePinAuthenticationTitle;
    public static final int onlineUnavailable = R.string.onlineUnavailable;
    /**
     * Three ids share the unsupportedVideo prefix, with Title, Message and Confirm endings, as
     * whatsNew and backPress do below; each must name an existing string resource, or the R.string
     * reference does not compile.
     */
    public static final int unsupportedVideoTitle = R.string.unsupportedVideoTitle;
    public static final int unsupportedVideoMessage = R.string.unsupportedVideoMessage;
    public static final int unsupportedVideoConfirm = R.string.unsupportedVideoConfirm;
    public static final int whatsNewTitle = R.string.whatsNewTitle;
    public static final int whatsNewMessage = R.string.whatsNewMessage;
    public static final int whatsNewConfirm = R.string.whatsNewConfirm;
    public static final int printerNotFound = R.string.printerNotFound;
    public static final int cancel = R.string.cancel;
    public static final int modelFormat = R.string.modelFormat;
    public static final int menuEntryUnavailable = R.string.menuEntryUnavailable;
    public static final int backPressTitle = R.string.backPressTitle;
    public static final int backPressMessage = R.string.backPressMessage;
    public static final int backPressConfirm = R.string.backPressConfirm;
    public static final int barcodeUserNotFound = R.string.barcodeUserNotFound;
    public static final int demoVendorEnabled = R.string.demoVendorEnabled;
    public static final int ipSignInOut = R.string.ipSignInOut;
    public static final int cachePrinterFailed = R.string.cachePrinterFailed;
    public static final int changePin = R.string.changePin;
    public static final int selectTheme = R.string.selectTheme;
}
