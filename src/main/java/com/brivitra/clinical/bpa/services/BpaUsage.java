/*
 * What the user was doing when the order entry asked for advisories: entering diagnoses.
 */
package com.brivitra.clinical.bpa.services;

public enum BpaUsage {
    EnterDx
}
