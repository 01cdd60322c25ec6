/*
 * Sets up the home-options list with the activity's layout manager, spacing from the _4dp
 * dimension, a new HomeOptionAdapter over the given items, a slide-down animator and reversed
 * drawing order. The adapter is stored on the activity before its click, switch and added-removed
 * callbacks are bound to activity methods. Change animations are switched off last.
 */
package com.daltanor.phonecooler.ui.dashboard

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.adapters.HomeOptionAdapter
import com.daltanor.phonecooler.model.OptionItem
import com.daltanor.phonecooler.utils.BackwardsDrawingOrderCallback
import com.daltanor.phonecooler.utils.SlideDownItemAnimator
import com.daltanor.phonecooler.utils.VerticalItemDecoration
import java.util.ArrayList

class SetOptionsAction(
    private val activity: DashboardActivity,
    private val items: ArrayList<OptionItem>) {

    fun invoke() {
        activity.findViewById<RecyclerView>(R.id.rvHomeOptions).layoutManager = activity.layoutManger
        // Each call adds one more decoration, so calling invoke twice doubles the spacing.
        activity.findViewById<RecyclerView>(R.id.rvHomeOptions).addItemDecoration(VerticalItemDecoration((activity.resources.getDimensionPixelSize(R.dimen._4dp))))
        activity.adapter = HomeOptionAdapter(items)
        activity. findViewById<RecyclerView>(R.id.rvHomeOptions).adapter = activity.adapter
        // The cast at the end of invoke succeeds only if this animator is a SimpleItemAnimator.
        activity.findViewById<RecyclerView>(R.id.rvHomeOptions).itemAnimator = SlideDownItemAnimator()
        activity. findViewById<RecyclerView>(R.id.rvHomeOptions).setChildDrawingOrderCallback(BackwardsDrawingOrderCallback())

        activity.adapter.onItemClick = activity::optionClick
        activity.adapter.onItemSwitch = activity::switchToggle
        activity.adapter.onDashboardItemAddedRemoved = activity::onDashboardItemAddedRemoved

        (activity.findViewById<RecyclerView>(R.id.rvHomeOptions).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }
}
