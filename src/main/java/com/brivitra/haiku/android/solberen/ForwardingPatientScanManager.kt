package com.brivitra.haiku.android.solberen

/**
 * A screen's own scan manager for one patient. Once given the shared manager (setManager), it
 * starts from the shared state and hands each later change of its own back to it, so a scan done
 * on this screen counts elsewhere too. A shared manager of another patient or encounter is left
 * as it is.
 */
open class ForwardingPatientScanManager : PatientScanManager() {

    @Transient
    private var manager: PatientScanManager? = null

    @Transient
    private var copying = false

    fun setManager(manager: PatientScanManager?) {
        this.manager = manager
        if (manager != null) {
            copying = true
            try {
                applyStateFrom(manager)
            } catch (e: ScanManagerException) {
            } catch (e: ScanStateException) {
            } finally {
                copying = false
            }
        }
    }

    override fun onStateChanged() {
        super.onStateChanged()
        val shared = manager ?: return
        if (copying) {
            return
        }
        copying = true
        try {
            shared.applyStateFrom(this)
        } catch (e: ScanManagerException) {
        } catch (e: ScanStateException) {
        } finally {
            copying = false
        }
    }
}
