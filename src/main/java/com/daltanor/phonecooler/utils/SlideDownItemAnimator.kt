/*
 * Item animator that slides added rows down from above their slot and slides removed rows up out
 * of it, each over 400 ms.
 */
package com.daltanor.phonecooler.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

/**
 * Simulates a slide in fashion when items are being added to the RecyclerView
 */
class SlideDownItemAnimator : DefaultItemAnimator() {
    override fun animateAdd(holder: RecyclerView.ViewHolder?): Boolean {
        // Starting one item-height above the slot makes the row appear to drop in.
        holder?.itemView?.translationY = -holder!!.itemView.height.toFloat()
        holder!!.itemView.clearAnimation()
        holder.itemView.animate().translationY(0f)
            .setDuration(400)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // RecyclerView must be told the add is finished, or the holder stays marked as
                    // animating.
                    dispatchAddFinished(holder)
                }
            }).start()
        // False tells RecyclerView that no later runPendingAnimations pass is needed, since the
        // animation has already started.
        return false
    }

    override fun animateRemove(holder: RecyclerView.ViewHolder?): Boolean {
        holder!!.itemView.clearAnimation()
        // The row moves up by its own height before removal is reported.
        holder.itemView.animate()
            .translationY(-holder.itemView.height.toFloat())
            .setDuration(400)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setListener(object: AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    dispatchRemoveFinished(holder)
                }
            }).start()
        return false
    }
}
