/*
 * Fragment helpers: the FragmentActivity lookups and replace transactions go through the support
 * FragmentManager, and the DialogFragment versions go through its child FragmentManager. The
 * keyboard and drawable helpers reach the hosting activity or context.
 */
package com.daltanor.commonuicomponent.utils

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

fun FragmentActivity.findFragmentById(tag: Int): Fragment? {
    return supportFragmentManager.findFragmentById(tag)
}

fun FragmentActivity.findFragmentByTag(tag: String): Fragment? {
    return supportFragmentManager.findFragmentByTag(tag)
}

fun FragmentActivity.replaceFragment(id: Int, fragment: Fragment) {
    // commit() schedules the transaction instead of running it at once, so the new fragment is not
    // found by lookup until it executes; committing after the host has saved its state throws
    // IllegalStateException.
    supportFragmentManager.beginTransaction().replace(id, fragment).commit()
}

fun FragmentActivity.replaceFragmentWithTag(id: Int, fragment: Fragment, tag: String) {
    supportFragmentManager.beginTransaction().replace(id, fragment, tag).commit()
}

fun Fragment.hideSoftKeyboard() {
    activity?.hideKeyboard()
}

fun Fragment.getDrawableCompat(@DrawableRes drawableResId: Int): Drawable =
    context?.getDrawableCompat(drawableResId)!!

fun DialogFragment.findFragmentById(tag: Int): Fragment? {
    return childFragmentManager.findFragmentById(tag)
}

fun DialogFragment.replaceFragment(id: Int, fragment: Fragment) {
    childFragmentManager.beginTransaction().replace(id, fragment).commit()
}
