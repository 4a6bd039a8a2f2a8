/*
 * Events a browser view raises besides load state: a link to open, a user touch and a changed URL.
 */
package com.brivitra.clinical.components.browser;

public interface WebEvents {

    public void openLink(String link);
    public void onUserTouch();
    public void onUrlChanged(String newUrl);

}
