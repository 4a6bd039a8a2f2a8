/*
 * Lists four focus targets: two main entries, comments and row info.
 */
package com.brivitra.clinical.flowsheets.dataentry;

public enum FocusTarget {
    MainEntryFocused1,

    MainEntryFocused2,

    CommentsFocused,

    RowInfoFocused
}
