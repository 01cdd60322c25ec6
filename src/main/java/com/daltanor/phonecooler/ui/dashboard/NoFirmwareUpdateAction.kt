/*
 * Shows a short toast, then shows the updater button with the firmware-update-available string and
 * an empty second argument.
 */
package com.daltanor.phonecooler.ui.dashboard

import android.widget.Toast
import com.daltanor.phonecooler.R

class NoFirmwareUpdateAction(private val activity: DashboardActivity) {

    fun invoke() {
        Toast.makeText(activity, "always showing firmware update", Toast.LENGTH_SHORT ).show()
        activity. showUpdaterButton(activity.getString(R.string.firmware_update_available), "")
    }
}
