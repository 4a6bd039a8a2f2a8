/*
 * Base of the app's own worker and screen fragments, in the user's session.
 */
package com.brivitra.android;

public class BaseAppFragment extends EpicFragment {
}
