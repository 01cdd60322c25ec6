/*
 * Builds a JSON list of the supported products and hands it to CuxPrimerCSFeedbackActivity as an
 * extra, then finishes so that only the support screen stays open.
 */
package com.daltanor.phonecooler.ui.feedback

import android.content.Intent
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.commonbluetooth.base.BaseView
import com.daltanor.phonecooler.ui.base.SkinnableBaseActivity
import com.daltanor.phonecooler.utils.C
import com.razerzone.android.ui.activity.CuxPrimerCSFeedbackActivity

/**
 * Opens the vendor's customer support, with the same extras as the settings screen, under the
 * stored skin, and closes itself.
 */
class SkinnableCustomerSupport : SkinnableBaseActivity() {

    /**
     * An empty list, because this screen presents nothing before it closes.
     */
    override fun getPresenters(): List<BasePresenter<out BaseView>> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseAnalytics.getInstance(this).logEvent("show_customer_support", null)
        // Each supported device becomes a map of id, name and edition, with an empty edition when
        // its resource is 0. toSet drops devices that give identical maps, and the rest are sorted
        // by name, then by edition.
        val products = C.supportedDevices.map {
            hashMapOf(
                "device_id" to it.device_id.toString(),
                "device_name" to getString(it.deviceNameResource),
                "edition_name" to if (it.deviceEditionResource != 0) getString(it.deviceEditionResource) else ""
            )
        }.toSet().sortedWith(compareBy({ it["device_name"] }, { it["edition_name"] }))
        val intent = Intent(this, CuxPrimerCSFeedbackActivity::class.java)
        intent.putExtra("deviceId", "0")
        intent.putExtra("products", Gson().toJson(products))
        intent.putExtra("isCustomerSupport", true)
        intent.putExtra("knownProducts", "[]")
        intent.putExtra("showList", true)
        intent.putExtra("key_show_theme", false)
        // finish() follows startActivity, so this activity leaves the back stack and Back returns
        // past it.
        startActivity(intent)
        finish()
    }
}
