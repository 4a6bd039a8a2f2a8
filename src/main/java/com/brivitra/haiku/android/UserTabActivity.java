/*
 * The home screen of builds other than the Rover handheld app, which a HaikuActivity relaunches
 * when it goes home there.
 */
package com.brivitra.haiku.android;

public class UserTabActivity extends HaikuActivity {
}
