/*
 * Forwards the id to the dashboard's mandatory variant of the install-caution negative handler.
 */
package com.daltanor.phonecooler.ui.dashboard

class ForceUpdateNegativeReference(private val activity: DashboardActivity) : (String) -> Unit {
    override fun invoke(id: String) {
        activity.onInstallCautionNegativeClickedMandatory(id)
    }
}
