/*
 * Defines the ordered stages of a pump-parameter validation run and which checks each kind of run
 * includes. A set's iterator always yields NotStarted first, then its own checks in list order,
 * then Completed.
 */
package com.brivitra.clinical.mar.devices.pumpparameters

enum class ValidationCheck {
    NotStarted,
    DoseRateCheck,
    DateTimeCheck,
    BPACheck,
    Completed;

    enum class ValidationSet {
        PumpAssociationNow {
            override val checksToInclude: List<ValidationCheck>
                get() = listOf(DateTimeCheck)
        },
        PumpAssociationOther {
            override val checksToInclude: List<ValidationCheck>
                get() = listOf(DateTimeCheck)
        },
        PumpAssociationPriorPumpStart {
            override val checksToInclude: List<ValidationCheck>
                get() = listOf(DateTimeCheck, DoseRateCheck, BPACheck)
        },
        PumpVerification {
            override val checksToInclude: List<ValidationCheck>
                get() = listOf(DoseRateCheck)
        };

        abstract val checksToInclude: List<ValidationCheck>

        /**
         * Builds a new list on every read, so each access starts a fresh pass. For example,
         * PumpVerification yields NotStarted, DoseRateCheck, Completed.
         */
        val iterator: Iterator<ValidationCheck>
            get() = with (ArrayList<ValidationCheck>()) {
                add(NotStarted)
                addAll(checksToInclude)
                add(Completed)
                iterator()
            }
    }
}
