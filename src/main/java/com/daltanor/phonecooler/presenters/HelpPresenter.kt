/*
 * Looks up the FAQ link and master-guide text for a Bluetooth device and passes them to the help
 * view. Both lifecycle hooks lead to a single run of update. That run uses the view's device, or
 * else the first known audio device. It localizes the strings and delivers each result on the main
 * thread. If no device is found, or earbuds are inactive or disconnected, only a default device's
 * FAQ link is sent.
 */
package com.daltanor.phonecooler.presenters

import android.content.Intent
import android.text.TextUtils
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.model.devices.BluetoothDevice
import com.daltanor.phonecooler.ui.settings.HelpView
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HelpPresenter(view: HelpView) : BasePresenter<HelpView>(view) {
    /**
     * Shared by optionalOnCreate and onInit; once true, these hooks never start update again.
     */
    var hasBeenUpdated  = false

    override fun optionalOnCreate(intent: Intent?) {
        super.optionalOnCreate(intent)
        updateOnce()
    }

    override fun onInit(intent: Intent?) {
        super.onInit(intent)
        updateOnce()
    }

    // Set before update() so whichever of the two calls comes second starts no second lookup.
    private fun updateOnce() {
        if (!hasBeenUpdated) {
            hasBeenUpdated = true
            update()
        }
    }

    fun update() {
        GlobalScope.launch(Dispatchers.Unconfined) {
            // Unconfined runs on the caller's thread until the first suspension, so every view
            // callback is wrapped in withContext(Main).
            var device: BluetoothDevice? = view()?.device
            try {
                if (device == null) {
                    val lsit =
                        RazerDeviceManager.getInstance().audioDevices
                    device = lsit.first()
                }
            } catch (ex: Exception) {
                null
            }
            if (device == null || !RazerDeviceManager.getInstance()
                    .hasActiveEarbuds() || !RazerDeviceManager.getInstance().isConnected
            ) {
                withContext(Dispatchers.Main) {
                    view()?.onFaqReady(BluetoothDevice().faqUrl)
                }
                return@launch
            }
            // The locale goes onto the end of the URL, so one ending in locale= becomes
            // ...locale=en_US for English (US). An empty faqUrl sends nothing.
            if (!TextUtils.isEmpty(device.faqUrl)) {
                val faq: StringBuilder = StringBuilder(device.faqUrl)
                if(faq.contains("locale=")) {
                    val locale =
                        Locale.getDefault().language + "_" + Locale.getDefault().country
                    faq.append(locale)
                }

                withContext(Dispatchers.Main) {
                    view()?.onFaqReady(faq.toString())
                }
            }
            if (!TextUtils.isEmpty(device.masterGuide) || device.masterGuideResource != 0) {
                var guide = ""
                if (device.masterGuideResource != 0)
                    // A string resource wins; masterGuide is used only when no resource is set or
                    // it resolves to an empty string.
                    guide = view()?.context!!.getString(device.masterGuideResource)
                if (TextUtils.isEmpty(guide))
                    guide = device.masterGuide
                // Every LOCALE is replaced, so guide-LOCALE becomes guide-en for English or
                // guide-fr_FR for French (France).
                if(guide.contains("-LOCALE")){
                    val lang = Locale.getDefault().language
                    var locale = if (lang.equals("en")) lang else "${lang}_${Locale.getDefault().country}"
                    guide = guide.replace("LOCALE", locale)
                }


                withContext(Dispatchers.Main) {
                    view()?.onMasterGuideReady(guide)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }
}
