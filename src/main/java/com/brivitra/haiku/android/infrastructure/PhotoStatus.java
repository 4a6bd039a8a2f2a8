/*
 * Whether the server holds a photo of a patient; a patient list marks rows whose patient has one.
 */
package com.brivitra.haiku.android.infrastructure;

public enum PhotoStatus {
    HasPhoto
}
