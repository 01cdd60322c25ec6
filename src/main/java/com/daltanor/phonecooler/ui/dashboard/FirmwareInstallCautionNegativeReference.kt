/*
 * Adapts the dashboard's install-caution negative handler into a function value that forwards the
 * id unchanged.
 */
package com.daltanor.phonecooler.ui.dashboard

class FirmwareInstallCautionNegativeReference(private val activity: DashboardActivity) : (String) -> Unit {
    override fun invoke(id: String) {
        activity.onInstallCautionNegativeClicked(id)
    }
}
