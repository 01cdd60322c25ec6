/*
 * View and SharedPreferences helpers built on SingleClickListener and comma-joined storage.
 */
package com.daltanor.phonecooler.utils

import android.content.SharedPreferences
import android.view.View

fun View.setSingleOnClickListener(onSingleClick: ((View) -> Unit)?) {
    // A null callback still installs a throttling listener that does nothing.
    this.setOnClickListener ( SingleClickListener { if (onSingleClick != null) onSingleClick(it) } )
}

fun SharedPreferences.Editor.putIntArray(key : String, value : ArrayList<Int>) : SharedPreferences.Editor{
     // The list [3, 1, 4] is stored as "3,1,4", and an empty list is stored as "".
     return this.putString(key, value.joinToString(",", transform = Int::toString))
}

fun SharedPreferences.getIntArray(key : String) : IntArray {
    // A missing key reads as "", so it yields an empty array.
    val s = this.getString(key,"") ?: return IntArray(0)
    if (s.isNotEmpty()) {
        val strings: List<String> = s.split(',')
        // Any token that is not an integer makes toInt throw.
        return IntArray(strings.size){strings[it].toInt()}
    }
    return IntArray(0)
}

fun <T> MutableList<T>.move(item: T, newIndex: Int) {
    // Only the first equal element is moved. An item that is not in the list leaves the list
    // unchanged.
    val oldIndex = indexOf(item)
    if (oldIndex < 0) {
        return
    }

    removeAt(oldIndex)
    // newIndex counts positions after the removal, so moving a to index 2 in [a, b, c] gives [b,
    // c, a].
    add(newIndex, item)
}
