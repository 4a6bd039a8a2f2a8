/*
 * A set of read-only reasons to check an encounter against (ReadOnlyReasonRegistry).
 */
package com.brivitra.haiku.android.infrastructure

import java.util.EnumSet

interface ReadOnlyReasonProvider {
    val reasonsToCheck: Set<EncounterReadOnlyReason>

    fun getEncounterReadOnlyReasons(encounter: Encounter?): EnumSet<EncounterReadOnlyReason?>
}
