/*
 * Reports which read-only reasons apply to an encounter by asking each configured reason to test
 * it. The shared instance checks every enum value. Builder starts from that full set, adds more
 * and builds a new registry.
 */
package com.brivitra.haiku.android.infrastructure

import java.util.EnumSet

class ReadOnlyReasonRegistry private constructor(
    private val reasons: Set<EncounterReadOnlyReason>
) : ReadOnlyReasonProvider {
    companion object {
        private val allReasons = ReadOnlyReasonRegistry(EncounterReadOnlyReason.values().toSet())

        @JvmStatic
        fun getInstance(): ReadOnlyReasonRegistry = allReasons
    }

    override val reasonsToCheck: Set<EncounterReadOnlyReason>
        get() = reasons

    /**
     * Results come back in enum declaration order because an EnumSet is used.
     */
    override fun getEncounterReadOnlyReasons(encounter: Encounter?): EnumSet<EncounterReadOnlyReason?> {
        val readOnlyReasons = EnumSet.noneOf(EncounterReadOnlyReason::class.java)

        // An empty set is returned for null or when Encounter.exists reports false, so no reason
        // is tested.
        if (encounter == null || !Encounter.exists(encounter)) {
            return readOnlyReasons
        }

        readOnlyReasons.addAll(
            reasonsToCheck
                .filter { reason -> reason.isEncounterReadOnly(encounter) }
        )

        return readOnlyReasons
    }

    class Builder private constructor(private val reasons: MutableSet<EncounterReadOnlyReason>) {
        companion object BuilderCompanion {
            fun create(): Builder {
                val default = ReadOnlyReasonRegistry.getInstance().reasonsToCheck
                // Copied so that addReasons never alters the shared instance's set.
                return Builder(default.toHashSet())
            }
        }

        fun addReasons(vararg reasons: EncounterReadOnlyReason): Builder {
            this.reasons.addAll(reasons)

            return this
        }

        fun build(): ReadOnlyReasonRegistry {
            // The builder's own set is handed over, so reasons added after build also show in that
            // registry.
            return ReadOnlyReasonRegistry(reasons)
        }
    }
}
