/*
 * Shows the notices string in one padded text view inside a ScrollView, titles the screen with the
 * licences string, and lets Up close the screen.
 */
package com.daltanor.phonecooler.ui.settings

import android.os.Bundle
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textview.MaterialTextView
import com.daltanor.phonecooler.R

/**
 * The open-source notices: the libraries the app ships and their licences.
 */
class OpenSourceActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The padding is the _16dp dimension in pixels, applied on all four sides.
        val padding = resources.getDimensionPixelSize(R.dimen._16dp)
        val text = MaterialTextView(this)
        text.setPadding(padding, padding, padding, padding)
        text.setText(R.string.open_source_notices)
        // The scroll view lets notices longer than the screen be read in full.
        val scroll = ScrollView(this)
        scroll.addView(text)
        setContentView(scroll)
        setTitle(R.string.open_source_licenses)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
