/*
 * A change about to be made to a pair of admin times (start and end), counted before it is made:
 * none, the start set, the end set, or both cleared.
 */
package com.brivitra.clinical.admininfo;

enum TimeAction {
    None,
    SetStart,
    SetEnd,
    Clear
}
