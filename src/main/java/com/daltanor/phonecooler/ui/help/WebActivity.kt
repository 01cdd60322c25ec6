package com.daltanor.phonecooler.ui.help

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.daltanor.phonecooler.utils.TITLE
import com.daltanor.phonecooler.utils.URL_STRING

/**
 * Shows the page at the URL_STRING extra, titled with the TITLE extra.
 */
class WebActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        // Pages such as the FAQ redirect with script, and links stay in this view.
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        title = intent.getStringExtra(TITLE)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        intent.getStringExtra(URL_STRING)?.let { webView.loadUrl(it) }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
