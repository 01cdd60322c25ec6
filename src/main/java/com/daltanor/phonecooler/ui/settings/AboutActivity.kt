package com.daltanor.phonecooler.ui.settings

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textview.MaterialTextView
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.commonbluetooth.base.BaseView
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.ui.base.BaseConnectivityActivity
import com.daltanor.phonecooler.ui.help.WebActivity
import com.daltanor.phonecooler.utils.TITLE
import com.daltanor.phonecooler.utils.URL_STRING
import java.time.LocalDateTime

/**
 * Activity to show the about information
 */
class AboutActivity : BaseConnectivityActivity(), PartnerCheckView {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setUpToolbar()
        setupView()
    }

    /**
     * No presenters are supplied for this screen.
     */
    override fun getPresenters(): List<BasePresenter<out BaseView>> = mutableListOf()

    private fun setUpToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<MaterialTextView>(R.id.tvToolbarTitle).text = getString(R.string.about)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back_arrow)
    }

    /**
     * Setup UI view components
     */
    private fun setupView() {
        val version = intent?.extras?.getString("version")
        // When the extra is missing or empty, tvVersion keeps whatever text the layout gives it.
        if (!version.isNullOrEmpty()) {
            findViewById<MaterialTextView>(R.id.tvVersion).text =
                getString(R.string.version, version)
        }

        showTermsPrivacyText()
        // ORing in the flag keeps the existing paint flags and adds an underline, so the label
        // reads as a link.
        findViewById<MaterialTextView>(R.id.tvOpenSource).paintFlags =
            findViewById<MaterialTextView>(R.id.tvOpenSource).paintFlags or
                Paint.UNDERLINE_TEXT_FLAG
        findViewById<MaterialTextView>(R.id.tvOpenSource).setOnClickListener {
            startActivity(Intent(context, OpenSourceActivity::class.java))
        }
        // The year comes from the device clock each time the screen is created, not from a fixed
        // value.
        findViewById<MaterialTextView>(R.id.tvCopyRight).text = getString(
            R.string.copyright_razer_inc,
            LocalDateTime.now().year.toString()
        )
    }

    private fun showTermsPrivacyText() {
        val termsText = getString(R.string.terms_of_service)
        val tosSpan = SpannableString(termsText)
        // Flags of 0 with a range from 0 to the string's length make the whole label one clickable
        // span.
        tosSpan.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    startWebActivity(
                        "https://www.company.example/legal/services-and-software-terms-of-use-mobile",
                        getString(R.string.terms_of_service)
                    )
                }

                // Setting the color after super keeps the default link styling but draws the text
                // white.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = android.graphics.Color.WHITE
                }
            },
            0,
            termsText.length,
            0
        )

        val privacyText = getString(R.string.privacy_policy)
        val privacySpan = SpannableString(privacyText)
        privacySpan.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    startWebActivity(
                        "https://www.company.example/legal/customer-privacy-policy-mobile",
                        getString(R.string.privacy_policy)
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = android.graphics.Color.WHITE
                }
            },
            0,
            privacyText.length,
            0
        )
        // This is the full display width in pixels, not the width of the text view.
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels
        // Measure the single-line text to decide whether the links fit on one line
        findViewById<MaterialTextView>(R.id.tvTermsPrivacy).text = "$termsText | $privacyText"
        // Zero specs are UNSPECIFIED, so the view reports the natural one-line width of the joined
        // text.
        findViewById<MaterialTextView>(R.id.tvTermsPrivacy).measure(0,0)
        // For example, on a 1080 px wide display the limit is 980. A measured width of 1000 stacks
        // the links on two lines, while 900 keeps them on one line joined by " | ".
        val separator = if (findViewById<MaterialTextView>(R.id.tvTermsPrivacy).measuredWidth > screenWidth - 100) "\n" else " | "

        // The spanned text replaces the plain string that was only used for measuring.
        val ssb = SpannableStringBuilder()
        ssb.append(tosSpan)
        ssb.append(separator)
        ssb.append(privacySpan)
        findViewById<MaterialTextView>(R.id.tvTermsPrivacy).text = ssb
        // Without a LinkMovementMethod, taps never reach the ClickableSpans.
        findViewById<MaterialTextView>(R.id.tvTermsPrivacy).movementMethod =
            LinkMovementMethod.getInstance()
        findViewById<MaterialTextView>(R.id.tvTermsPrivacy).setTextColor(
            getColor(R.color.color_link_text)
        )
        // A transparent highlight hides the selection background shown while a link is pressed.
        findViewById<MaterialTextView>(R.id.tvTermsPrivacy).highlightColor = Color.TRANSPARENT
    }

    /**
     * WebActivity receives the page through the URL_STRING and TITLE extra keys.
     */
    fun startWebActivity(webUrl: String, title: String) {
        val intent = Intent(context, WebActivity::class.java)
        intent.putExtra(URL_STRING, webUrl)
        intent.putExtra(TITLE, title)
        startActivity(intent)
    }

    override fun onSupportNavigateUp(): Boolean {
        // The activity finishes before the default up navigation runs.
        finish()
        return super.onSupportNavigateUp()
    }

    /**
     * Returns the activity itself, which the intents in this class also use.
     */
    override fun getContext(): Context = this@AboutActivity

    /**
     * Each partner callback only makes a view visible, and nothing here hides it again.
     */
    override fun onNintendoPartner() {
        findViewById<MaterialTextView>(R.id.tvNintendo).visibility = View.VISIBLE
    }

    override fun onSarioPartener() {
        findViewById<ShapeableImageView>(R.id.IvHelloKitty).visibility = View.VISIBLE
    }

    override fun onBapePartner() {
        findViewById<MaterialTextView>(R.id.tvBape).visibility = View.VISIBLE
    }
}
