/*
 * Shows a dialog that leads the user through turning on notifications and reacts to its buttons.
 * Activation runs as a chain. It first asks for a battery-optimization exemption, then opens a
 * vendor auto-start screen if the phone has one. It then enables notifications, sends a
 * refresh_notif broadcast and closes the dialog. The steps that open system screens wait for
 * onActivityResult, which matches the request codes and resumes or finishes the chain. The dialog
 * fragment is held in a field so the final step can dismiss it.
 */
package com.daltanor.phonecooler.presenters

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import androidx.fragment.app.FragmentManager
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.phonecooler.AudioApplication
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.model.devices.BluetoothDevice
import com.daltanor.phonecooler.ui.dashboard.FragmentNotificationsActivate
import com.daltanor.phonecooler.ui.dashboard.NotificationAlertView
import com.daltanor.phonecooler.ui.settings.SettingsActivity

class NotificationAlertPresenter(view: NotificationAlertView) : BasePresenter<NotificationAlertView>(view),
    FragmentNotificationsActivate.ActivateListener {
    /**
     * Kept so notifEnabled can close the dialog after the flow returns from a settings screen.
     */
    var fragment: FragmentNotificationsActivate? = null

    fun showAlert(fragmentManager: FragmentManager) {
        fragment = FragmentNotificationsActivate()
        fragment!!.setListener(this)
        fragment!!.show(fragmentManager, "notif")
    }

    /**
     * Shows the dialog when the primary device was never asked, or when forced. It then clears the
     * flag and saves the device, so the automatic prompt appears only once.
     */
    fun checkIfneedToAsk(forceSHow: Boolean = false) {
        val device = RazerDeviceManager.getInstance().primary
        if (device.notaskedForNotification || forceSHow) {
            showAlert(view()!!.useFragmentManager())
            device.notaskedForNotification = false
            RazerDeviceManager.getInstance().saveAudioDevice(listOf<BluetoothDevice>(device))
        }
    }

    override fun optionalOnCreate(intent: Intent?) {
        super.optionalOnCreate(intent)
    }

    override fun notNow() {

    }
    /**
     * Called from the dialog. Each step that opens a system screen stops here and onActivityResult
     * resumes the chain, so activate may run several times for one tap.
     */
    override fun activate() {
        if (!isBatteryOptimizationIgnored) {
            val ctx = view()!!.context
            requestBatteryOptimizationOFF(ctx)
        } else if (addAutoStartup()) {
            // notifications are enabled once the auto-start screen returns
        } else
            notifEnabled()
    }

    override fun settings() {
        view()!!.context.startActivity(
            Intent(
                view()!!.context,
                SettingsActivity::class.java
            )
        )
    }

    fun notifEnabled() {
        // fragment is null if showAlert never ran, and the safe call then skips the dismiss.
        AudioApplication.enableNotif(view()!!.context)
        view()!!.context.sendBroadcast(Intent("refresh_notif"))
        fragment?.dismissAllowingStateLoss()
    }

    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the two screens apart
     * by them.
     */
    val BATTERY_OPTIMIZATION_OFF_REQUEST = 134
    val RUN_AT_START = 122;
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is ignored and the exemption is read again. If the user declined, the chain
        // stops with the dialog still open.
        if (BATTERY_OPTIMIZATION_OFF_REQUEST == requestCode) {
            if (isBatteryOptimizationIgnored)
                activate();
        }
        // Notifications are enabled whatever the user did on the auto-start screen.
        if (requestCode == RUN_AT_START) {
            notifEnabled()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    val isBatteryOptimizationIgnored: Boolean
        get() {
            var isIgnoring = true
            // Before API 23 there is no per-app battery optimization, so the app counts as exempt.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val ctx = view()!!.context
                val pkgName = ctx.packageName
                val pwrm = ctx.getSystemService(Context.POWER_SERVICE) as PowerManager
                isIgnoring = pwrm.isIgnoringBatteryOptimizations(pkgName)
            }
            return isIgnoring
        }

    private fun requestBatteryOptimizationOFF(context: Context): Boolean {
        val intent = Intent()
        val packageName = context.packageName
        intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
        intent.data = Uri.parse("package:$packageName")
        view()!!.thisParent.startActivityForResult(intent, BATTERY_OPTIMIZATION_OFF_REQUEST)
        return false
    }

    /**
     * Picks a vendor auto-start screen by Build.MANUFACTURER, compared case-insensitively; for
     * other makers the intent is left without a component.
     */
    private fun addAutoStartup(): Boolean {
        try {
            val intent = Intent()
            val manufacturer = Build.MANUFACTURER
            if ("xiaomi".equals(manufacturer, ignoreCase = true)) {
                intent.component = ComponentName(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity"
                )
            } else if ("oppo".equals(manufacturer, ignoreCase = true)) {
                intent.component = ComponentName(
                    "com.coloros.safecenter",
                    "com.coloros.safecenter.permission.startup.StartupAppListActivity"
                )
            } else if ("vivo".equals(manufacturer, ignoreCase = true)) {
                intent.component = ComponentName(
                    "com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"
                )
            } else if ("Letv".equals(manufacturer, ignoreCase = true)) {
                intent.component = ComponentName(
                    "com.letv.android.letvsafe",
                    "com.letv.android.letvsafe.AutobootManageActivity"
                )
            } else if ("Honor".equals(manufacturer, ignoreCase = true)) {
                intent.component = ComponentName(
                    "com.huawei.systemmanager",
                    "com.huawei.systemmanager.optimize.process.ProtectActivity"
                )
            }
            val list = view()!!.context.packageManager
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            // Opens the screen only if the package manager resolves an activity. A phone without
            // it returns false, and activate then calls notifEnabled directly.
            if (list.isNotEmpty()) {
                view()!!.thisParent.startActivityForResult(intent, RUN_AT_START)
                return true
            }
        } catch (e: Exception) {
            // Any failure is logged and treated as no auto-start screen, so the method returns
            // false.
            Log.e("exc", e.toString())
        }
        return false
    }

}
