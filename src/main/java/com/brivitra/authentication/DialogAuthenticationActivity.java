/*
 * The authentication screen shown as a dialog over the current screen, for the requirements that
 * AuthenticationRequirement.showAsDialog picks; the manifest gives it a dialog theme.
 */
package com.brivitra.authentication;

public class DialogAuthenticationActivity extends AuthenticationActivity {
}
