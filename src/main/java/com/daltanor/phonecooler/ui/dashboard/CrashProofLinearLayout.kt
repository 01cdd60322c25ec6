package com.daltanor.phonecooler.ui.dashboard

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The dashboard rows are added and removed from several presenters while a layout may be under
 * way. RecyclerView then throws "Inconsistency detected"; this manager logs it and skips that
 * layout pass instead of ending the app, and the next pass lays the rows out again.
 */
class CrashProofLinearLayout(context: Context) : LinearLayoutManager(context) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.e("CrashProofLinearLayout", "layout skipped", e)
        }
    }
}
