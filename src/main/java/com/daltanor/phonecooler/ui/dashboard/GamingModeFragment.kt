package com.daltanor.phonecooler.ui.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.textview.MaterialTextView
import com.daltanor.phonecooler.R

/**
 * The gaming mode page of the Smart Link sheet: selecting the page is the choice, so it only
 * says what the mode does.
 */
class GamingModeFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val padding = resources.getDimensionPixelSize(R.dimen._16dp)
        val text = MaterialTextView(requireContext())
        text.setPadding(padding, padding, padding, padding)
        text.setText(R.string.low_latency_transfers)
        return text
    }
}
