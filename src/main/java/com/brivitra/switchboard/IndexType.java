/*
 * What an identifier field marked with @Index indexes its resource by.
 */
package com.brivitra.switchboard;

public enum IndexType {
    Encounter
}
