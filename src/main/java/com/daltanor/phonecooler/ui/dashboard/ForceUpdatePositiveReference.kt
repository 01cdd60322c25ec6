/*
 * Forwards the id to the same positive install-caution handler that the non-mandatory dialog uses.
 */
package com.daltanor.phonecooler.ui.dashboard

class ForceUpdatePositiveReference(private val activity: DashboardActivity) : (String) -> Unit {
    override fun invoke(id: String) {
        activity.onInstallCautionPositiveClicked(id)
    }
}
