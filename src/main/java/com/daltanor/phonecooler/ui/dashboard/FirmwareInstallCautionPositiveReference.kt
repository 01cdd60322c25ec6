/*
 * Adapts the dashboard's install-caution positive handler into a function value that forwards the
 * id unchanged.
 */
package com.daltanor.phonecooler.ui.dashboard

class FirmwareInstallCautionPositiveReference(private val activity: DashboardActivity) : (String) -> Unit {
    override fun invoke(id: String) {
        activity.onInstallCautionPositiveClicked(id)
    }
}
