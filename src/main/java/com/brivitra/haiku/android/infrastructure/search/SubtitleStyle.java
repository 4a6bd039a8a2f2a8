/*
 * Enumerates three subtitle options: none, the record ID, or a subtitle.
 */
package com.brivitra.haiku.android.infrastructure.search;

public enum SubtitleStyle
{
    NoSubtitle,
    ShowRecordIdAsSubtitle,
    ShowSubtitle,
}
