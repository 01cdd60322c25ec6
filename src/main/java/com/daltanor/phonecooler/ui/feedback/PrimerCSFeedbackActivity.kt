/*
 * Shows a primer screen before the customer support or feedback flow, naming the first connected
 * audio device and its product image. The "isCustomerSupport" extra picks the toolbar title and
 * the message text. If the launching intent has any extras, onCreate forwards them at once to
 * CuxPrimerCSFeedbackActivity with showList set to true and finishes. The two buttons open that
 * same activity for a result, with the list shown or hidden. A RESULT_OK reply flagged
 * isCSFeedbackSent closes this screen.
 */
package com.daltanor.phonecooler.ui.feedback

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.textview.MaterialTextView
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.commonbluetooth.base.BaseView
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.customviews.RazerButton
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.ui.base.BaseConnectivityActivity
import com.razerzone.android.ui.activity.CuxPrimerCSFeedbackActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PrimerCSFeedbackActivity : BaseConnectivityActivity() {

    /**
     * Read from the "isCustomerSupport" extra, defaulting to false; it selects the customer
     * support texts over the feedback texts.
     */
    private var isCS: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_primer_cs_feedback)
        isCS = intent.getBooleanExtra("isCustomerSupport", false)
        // When extras are supplied, go straight to the feedback screen with the list shown
        intent.extras?.let {
            val cuxPrimerCSFeedbackActivity =
                Intent(this, CuxPrimerCSFeedbackActivity::class.java)
            cuxPrimerCSFeedbackActivity.putExtras(it)
            cuxPrimerCSFeedbackActivity.putExtra("showList", true)
            startActivity(cuxPrimerCSFeedbackActivity)
            // finish() does not return early, so the rest of onCreate still runs on this activity.
            finish()
        }
        setUpToolbar()
        setupView()
        showShadowAndNameImage()

        // "See all" opens the feedback screen with the list, and "Next" opens it without.
        findViewById<RazerButton>(R.id.btFeedbackSeeAll)
            .setOnClickListener { startCuxPrimerCSFeedbackActivity(true) }
        findViewById<RazerButton>(R.id.btFeedbackNext)
            .setOnClickListener { startCuxPrimerCSFeedbackActivity(false) }
    }

    private fun startCuxPrimerCSFeedbackActivity(showList: Boolean) {
        // The launch happens only when the intent carries extras; otherwise the click does
        // nothing.
        intent.extras?.let {
            val cuxPrimerCSFeedbackActivity =
                Intent(this, CuxPrimerCSFeedbackActivity::class.java)
            cuxPrimerCSFeedbackActivity.putExtras(it)
            cuxPrimerCSFeedbackActivity.putExtra("showList", showList)
            // The request code lets onActivityResult recognise the reply from this launch.
            startActivityForResult(cuxPrimerCSFeedbackActivity, REQUEST_SENT_CS_FEEDBACK)
        }
    }

    private fun setupView() {
        if (isCS) {
            findViewById<AppCompatTextView>(R.id.tvFeedbackMsg)
                .text = getString(R.string.do_you_need_help_with_the_following_device)
        } else {
            findViewById<AppCompatTextView>(R.id.tvFeedbackMsg)
                .text =
                    getString(R.string.you_are_about_to_provide_feedback_for_the_following_product)
        }
    }

    private fun setUpToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        if (isCS) {
            findViewById<MaterialTextView>(R.id.tvToolbarTitle)
                .text = getString(R.string.customer_support)
        } else {
            findViewById<MaterialTextView>(R.id.tvToolbarTitle)
                .text = getString(R.string.feedback)
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back_arrow)
    }

    private fun showShadowAndNameImage() {
        if (RazerDeviceManager.getInstance().audioDevices.isNotEmpty()) {
            val device = RazerDeviceManager.getInstance().audioDevices.first()
            // The shadow's visibility change is dispatched to the main thread, so it runs after
            // the current work there, while the product name image is set immediately.
            GlobalScope.launch(Dispatchers.Main) {
                findViewById<AppCompatImageView>(R.id.ivFeedbackShadow)
                    .visibility = View.VISIBLE
            }
            findViewById<AppCompatImageView>(R.id.ivFeedbackProductName)
                .setImageResource(device.deviceNameImageResource)
        } else {
            // With no audio device, both images stay as the layout defines them.
            Log.i("PrimerCSFeedbackActivity", "device is empty")
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The activity is finished before the default up navigation runs.
        finish()
        return super.onSupportNavigateUp()
    }

    override fun getPresenters(): List<BasePresenter<BaseView>> {
        return arrayListOf()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results leave the primer open.
        if (resultCode != Activity.RESULT_OK) {
            return
        } else {
            when (requestCode) {
                REQUEST_SENT_CS_FEEDBACK -> {
                    data?.let {
                        // The primer closes only when the returned intent reports the feedback as
                        // sent; a missing flag counts as false.
                        if (it.getBooleanExtra("isCSFeedbackSent", false)) {
                            finish()
                        }
                    }
                }
            }
        }
    }
}
