/*
 * Declares what a host must do: finish a chosen manual action and open web links.
 */
package app.bpa;

/**
 * Callbacks that must be implemented in any context that hosts a BpaFragment.
 */
public interface BpaCallbacks {
    void onManualAction(BpaFragment.ManualAction action);
    void openWebLink(String link, String fallbackTitle);
}
