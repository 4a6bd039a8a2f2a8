/*
 * Which kind of administration a session's services work for.
 */
package com.brivitra.clinical.model.mar;

public enum ServiceContext {
    MAR, SingleAdmin, Blood, Immunizations
}
