/*
 * Holds one fixed integer constant, alertLayoutId, for shared use.
 */
package com.brivitra.clinical.alerts;

public final class AlertResourceIds
{
    public static final int alertLayoutId = 2131165506;
}
