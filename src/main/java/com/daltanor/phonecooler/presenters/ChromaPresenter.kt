/*
 * Presenter for the Chroma dashboard screen. It checks whether a companion package is installed at
 * a high enough version, opens a web page through the browser, and launches the companion app with
 * the primary device's address. launchChroma starts the app's launch activity with that address as
 * an extra, then keeps broadcasting it for about six seconds. onInit calls updateChroma(true), and
 * onResume calls updateChroma(false) on every resume except the first.
 */
package com.daltanor.phonecooler.presenters

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.model.devices.BluetoothDevice
import com.daltanor.phonecooler.ui.dashboard.ChromaView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ChromaPresenter(view: ChromaView) : BasePresenter<ChromaView>(view) {

    var fromOncreate = true
    @Volatile
    var fromOnCreate = true
    val chromaAppUrl = "https://app-content.example/chroma/index.html"

    override fun onInit(intent: Intent?) {
        super.onInit(intent)
        updateChroma(true)
    }

    /**
     * Existence is decided only by whether getPackageInfo throws NameNotFoundException (false) or
     * returns (true). Any other exception propagates to the caller.
     */
    private fun isPackageInstalled(packagename: String, packageManager: PackageManager): Boolean {
        var found = true
        try {
            packageManager.getPackageInfo(packagename, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            found = false
        }

        return found
    }

    /**
     * The activity is started only if some activity resolves ACTION_VIEW for the URL, so with no
     * handler nothing happens instead of an ActivityNotFoundException.
     */
    fun openBrowser() {
        val uri = Uri.parse(chromaAppUrl)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        if (intent.resolveActivity(view()!!.context.packageManager) != null) {
            view()!!.context.startActivity(intent)
        }
    }

    /**
     * True only when pack is installed and its version code is at least the required minimum. For
     * example, a minimum of 100002001 against an installed 100001999 gives false. It needs a
     * non-null view and a primary device in RazerDeviceManager.
     */
    fun isPresentAndHighVersion(pack: String): Boolean {
        val packageManager: PackageManager = view()!!.context.packageManager
        if (isPackageInstalled(pack, packageManager)) {
            Log.e("chroma_package_bug","choma installed")
            var requiredPackageVersion: Int = RazerDeviceManager.getInstance().primary.minimum_chroma_versionResource
            Log.e("chroma_package_bug","current minimum:$requiredPackageVersion")
            // For this one device id, the resource-based minimum is replaced by the fixed value
            // below.
            if(RazerDeviceManager.getInstance().primary.device_id == 9000050){
                Log.e("chroma_package_bug","device id match with t2v2  setting fixed value")
                requiredPackageVersion = 100002001
            }
            // The package can disappear between the install check and this lookup, so
            // NameNotFoundException here also yields false.
            try {
                val packageInfo: PackageInfo = view()!!.context.packageManager.getPackageInfo(pack, 0)
                Log.e("chroma_package_bug","primary minimum:" +requiredPackageVersion )
                Log.e("chroma_package_bug","packageInfo:"+ packageInfo)
                val livePackageVersion: Long
                // From API 28, longVersionCode also carries the major version in its upper 32
                // bits. Older releases only have the int versionCode, which is widened to Long so
                // the comparison below is the same either way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Log.e("chroma_package_bug","android p")

                    Log.e("chroma_package_bug","packageINfo long:${packageInfo.longVersionCode}" )
                    livePackageVersion = packageInfo.longVersionCode
                } else {
                    Log.e("chroma_package_bug","android below p")
                    Log.e("chroma_package_bug","packageINfo int:${packageInfo.versionCode}" )
                    livePackageVersion = packageInfo.versionCode.toLong()
                }
                return livePackageVersion >= requiredPackageVersion
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e("chroma_package_bug","exception:${e.message}")
                return false
            }
        }
        return false
    }

    /**
     * The package com.daltanor.rgb must be installed, because a null launch intent makes the !!
     * throw.
     */
    fun launchChroma(){
        val launchIntent: Intent =
            view()!!.context.packageManager.getLaunchIntentForPackage("com.daltanor.rgb")!!

        // CLEAR_TOP with NEW_TASK starts or reuses the target app's task and clears activities
        // above the launched one. EXCLUDE_FROM_RECENTS keeps it out of the recents list.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)

        val device: BluetoothDevice = RazerDeviceManager.getInstance().primary
        launchIntent.putExtra("macAddress", device.address)
        view()!!.context.startActivity(launchIntent)
        // Keep sending the device address to the Chroma app while it starts up
        GlobalScope.launch (Dispatchers.Unconfined) {
            // There are 41 sends with a 150 ms delay after each, about 6.15 seconds in total. The
            // coroutine is not tied to this presenter, so it runs to the end even if the screen
            // closes.
            var i = 0
            while (i < 41) {
                i++
                val context: Context = view()!!.context
                try {
                    val intent: Intent = Intent("com.daltanor.chromaconfigurator.chromaConnect")
                    intent.putExtra("macAddress", device.address)
                    context.sendBroadcast(intent)
                    Log.e("chroma", "sent broadcast")
                } catch (e: java.lang.Exception) {
                    Log.e("chroma", "error sent broadcast" + e.message)
                }
                delay(150)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (!fromOnCreate) {
            updateChroma(false)
        }
        // Cleared after the check so that every later resume calls updateChroma(false).
        fromOnCreate = false
    }

    fun setOnOffChroma(on: Boolean) {
    }

    fun updateChroma(isUpdate: Boolean) {
    }

}
